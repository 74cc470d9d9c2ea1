/*
 * Builds short toasts whose view is the new_data_toast layout, with its message field set to the
 * given text.
 */
package com.lanrilor.custom.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrilor.framework.R;

/** The app's short message toast (layout new_data_toast). */
public class NewDataToast extends Toast {

	public NewDataToast(Context context) {
		super(context);
	}

	public static NewDataToast makeText(Context context, CharSequence text) {
		NewDataToast toast = new NewDataToast(context);
		// Inflated without a parent because the toast itself owns and shows the view.
		View view = LayoutInflater.from(context).inflate(R.layout.new_data_toast, null);
		((TextView) view.findViewById(R.id.new_data_toast_message)).setText(text);
		toast.setView(view);
		// The caller still has to call show() on the returned toast.
		toast.setDuration(Toast.LENGTH_SHORT);
		return toast;
	}
}
