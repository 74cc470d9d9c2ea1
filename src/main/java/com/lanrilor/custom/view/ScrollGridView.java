package com.lanrilor.custom.view;

import android.content.Context;
import android.widget.GridView;

/** A GridView that takes the full height of its rows, for use inside scrolling pages. */
public class ScrollGridView extends GridView {

	public ScrollGridView(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with the largest size a spec can carry lets the grid measure every row. The >> 2
		// keeps the value clear of the two mode bits.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
