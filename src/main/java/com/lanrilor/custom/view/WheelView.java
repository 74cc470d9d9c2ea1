package com.lanrilor.custom.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.lanrilor.framework.R;

/** The area picker: a TosGallery on the wheel_bg background, its selected row marked by the wheel_val band. */
public class WheelView extends TosGallery {

	private final Drawable mBand;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundResource(R.drawable.wheel_bg);
		mBand = context.getResources().getDrawable(R.drawable.wheel_val, null);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The child index is the adapter position minus the first visible position. It is null
		// when the selected row is scrolled out of view, and then no band is drawn.
		View row = getChildAt(getSelectedItemPosition() - getFirstVisiblePosition());
		if (row != null) {
			mBand.setBounds(0, row.getTop(), getWidth(), row.getBottom());
			mBand.draw(canvas);
		}
		// The children are drawn after the band, so the selected row's content stays on top of it.
		super.dispatchDraw(canvas);
	}
}
