/* Stand-in for the Tencent XG push SDK (a push server): its settings; the debug switch is accepted. */
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {
	/**
	 * Does nothing here; the real SDK switches its debug logging on or off.
	 */
	public static void enableDebug(Context context, boolean debug) {
	}
}
