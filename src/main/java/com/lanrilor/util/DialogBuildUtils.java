/*
 * Builds a Dialog in style R.style.dialog. For ProgressDialog it sets layout dialog_progress and
 * puts the message in dialog_message; the dialog is returned unshown, and each create() makes a
 * new one.
 */
package com.lanrilor.util;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.lanrilor.framework.R;

/** Builds the app's dialogs: new DialogBuildUtils(ctx, style).setMessage(msg).create(). */
public class DialogBuildUtils {

	public enum DialogStyle {
		/** A spinner beside a message (layout dialog_progress). */
		ProgressDialog
	}

	private final Context ctx;
	private final DialogStyle style;
	/**
	 * Used when setMessage is never called.
	 */
	private String message = "正在加载...";

	public DialogBuildUtils(Context ctx, DialogStyle style) {
		this.ctx = ctx;
		this.style = style;
	}

	public DialogBuildUtils setMessage(String msg) {
		this.message = msg;
		return this;
	}

	public Dialog create() {
		Dialog dialog = new Dialog(ctx, R.style.dialog);
		if (style == DialogStyle.ProgressDialog) {
			dialog.setContentView(R.layout.dialog_progress);
			((TextView) dialog.findViewById(R.id.dialog_message)).setText(message);
		}
		return dialog;
	}
}
