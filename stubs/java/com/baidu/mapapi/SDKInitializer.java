/* Stand-in for the Baidu map SDK (a renderer): initialization; the stand-in needs none. */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	/**
	 * This does nothing in this stub, unlike the Baidu SDK, which initializes its map engine here.
	 */
	public static void initialize(Context context) {
	}
}
