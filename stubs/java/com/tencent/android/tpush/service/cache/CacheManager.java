/* Stand-in for the Tencent XG push SDK (a push server): the device's stored registration; the app ignores the answer, so the stand-in gives none. */
package com.tencent.android.tpush.service.cache;

import android.content.Context;

public class CacheManager {
	public static void getRegisterInfo(Context context) {
	}
}
