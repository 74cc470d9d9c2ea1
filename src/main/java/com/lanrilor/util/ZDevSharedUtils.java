package com.lanrilor.util;

import android.content.Context;
import android.content.Intent;

import com.lanrilor.framework.R;

/** Social sharing through the system share chooser. */
public class ZDevSharedUtils {

	/**
	 * Offers text to the apps that take shared text. imageUrl, silent and platform are accepted for
	 * the callers' signature; the plain text share does not use them.
	 */
	public static void doShare(Context ctx, String text, String imageUrl, boolean silent, String platform) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_TEXT, text);
		// The chooser's title comes from R.string.share.
		Intent chooser = Intent.createChooser(send, ctx.getString(R.string.share));
		// NEW_TASK allows ctx to be a non-activity context, such as the application.
		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(chooser);
	}
}
