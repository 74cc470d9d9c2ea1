/*
 * Converts dp to whole pixels, rounded: 10.3 dp at density 1.5 gives 15.
 */
package com.lanrilor.util;

import android.content.Context;

/** Unit conversions. */
public class ZDevDensityUtils {

	public static int dip2px(Context context, float dpValue) {
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
