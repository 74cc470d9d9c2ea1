/*
 * Draws one dot per slide in a row, the current slide's dot with the active paint and radius.
 * setCircleCount fixes the count and may narrow the spacing, and onSwitched maps the pager's
 * position to a dot. Those two calls set the state that onMeasure and onDraw read.
 */
package com.lanrilor.custom.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.lanrilor.framework.R;

/** The dots under a ViewFlow: one per slide, the current one drawn in the active style. */
public class CircleFlowIndicator extends View {

	private final Paint mActive = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mInactive = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mRadius, mActiveRadius;
	private final boolean mCentered;
	private float mSeparation;
	/**
	 * Package-private so ViewFlow's code in this package can reach them; mCurrent stays in
	 * 0..mCount-1 once onSwitched has run.
	 */
	int mCount, mCurrent;

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float dp = getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleFlowIndicator);
		mActive.setColor(a.getColor(R.styleable.CircleFlowIndicator_activeColor, 0xFFF58221));
		mInactive.setColor(a.getColor(R.styleable.CircleFlowIndicator_inactiveColor, 0xFFDDDDDD));
		// enum stroke = 0, fill = 1
		mActive.setStyle(a.getInt(R.styleable.CircleFlowIndicator_activeType, 1) == 0 ? Paint.Style.STROKE : Paint.Style.FILL);
		mInactive.setStyle(a.getInt(R.styleable.CircleFlowIndicator_inactiveType, 1) == 0 ? Paint.Style.STROKE : Paint.Style.FILL);
		mRadius = a.getDimension(R.styleable.CircleFlowIndicator_radius, 4 * dp);
		mActiveRadius = a.getDimension(R.styleable.CircleFlowIndicator_activeRadius, mRadius);
		// With no attribute at density 2: radius 8px, so the spacing is 16 + 12 = 28px centre to
		// centre.
		mSeparation = a.getDimension(R.styleable.CircleFlowIndicator_circleSeparation, 2 * mRadius + 6 * dp);
		mCentered = a.getBoolean(R.styleable.CircleFlowIndicator_centered, true);
		a.recycle();
	}

	/** One dot per slide; the dots share at most the screen width. */
	public void setCircleCount(int screenWidthPx, int count) {
		mCount = count;
		if (count > 0)
			mSeparation = Math.min(mSeparation, (float) screenWidthPx / count);
		requestLayout();
		invalidate();
	}

	/** Called by the ViewFlow with its (ever growing) position. */
	void onSwitched(int position) {
		// Positions grow without end, so the modulo picks the dot: position 7 with 5 slides lights
		// dot 2.
		mCurrent = mCount == 0 ? 0 : position % mCount;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = (int) (mCount * mSeparation) + getPaddingLeft() + getPaddingRight();
		// Fits the larger of the two radii, with 2px of slack, so an active dot bigger than the
		// rest is not clipped.
		int h = (int) (2 * Math.max(mRadius, mActiveRadius)) + 2 + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Centred case: a 200px view with 5 dots 28px apart starts the row at (200 - 140) / 2 =
		// 30, so the first centre is at 44.
		float x = (mCentered ? (getWidth() - mCount * mSeparation) / 2 : getPaddingLeft()) + mSeparation / 2;
		float y = getHeight() / 2f;
		for (int i = 0; i < mCount; i++, x += mSeparation) {
			boolean on = i == mCurrent;
			canvas.drawCircle(x, y, on ? mActiveRadius : mRadius, on ? mActive : mInactive);
		}
	}
}
