package com.lanrilor.custom.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.FrameLayout;

import com.lanrilor.framework.R;

/**
 * Banner pager: shows the adapter's view for the current position, one at a time. The adapters report
 * Integer.MAX_VALUE items and wrap positions, so positions only grow (next slide = position + 1).
 * Flips on a horizontal swipe and, after startAutoFlowTimer(), every timeSpan ms.
 */
public class ViewFlow extends FrameLayout {

	private Adapter mAdapter;
	private int mCurrent;
	/** The number of real slides (the callers pass the list size); 0 = nothing to show. */
	private int mSideBuffer;
	private long mTimeSpan = 5000;
	private boolean mAuto;
	private CircleFlowIndicator mIndicator;
	private float mDownX;
	private final int mSlop;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Runnable mFlip = new Runnable() {
		@Override
		public void run() {
			// Positions only grow, so the next slide is always position + 1 and the adapter wraps
			// it.
			setSelection(mCurrent + 1);
			// The task reposts itself, so one post keeps the timer running until it is removed.
			mHandler.postDelayed(this, mTimeSpan);
		}
	};

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ViewFlow);
		// sidebuffer from XML sets the slide count; the default of 0 shows nothing until
		// setmSideBuffer is called.
		mSideBuffer = a.getInt(R.styleable.ViewFlow_sidebuffer, 0);
		a.recycle();
		mSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setAdapter(Adapter adapter) {
		mAdapter = adapter;
		removeAllViews();
	}

	public void setmSideBuffer(int sideBuffer) {
		mSideBuffer = sideBuffer;
	}

	public void setFlowIndicator(CircleFlowIndicator indicator) {
		mIndicator = indicator;
		indicator.onSwitched(mCurrent);
	}

	public void setTimeSpan(long timeSpan) {
		mTimeSpan = timeSpan;
	}

	/** Shows the slide at position (reusing the shown view) and moves the indicator. */
	public void setSelection(int position) {
		// With no adapter or no slides, nothing is shown and the position stays as it was.
		if (mAdapter == null || mSideBuffer <= 0)
			return;
		mCurrent = position;
		View old = getChildAt(0);
		View v = mAdapter.getView(position, old, this);
		// A recycled view stays attached; only a new view replaces the child.
		if (v != old) {
			removeAllViews();
			addView(v);
		}
		if (mIndicator != null)
			mIndicator.onSwitched(position);
	}

	/** Flips to the next slide every timeSpan ms; a repeated call restarts the one timer. */
	public void startAutoFlowTimer() {
		mAuto = true;
		mHandler.removeCallbacks(mFlip);
		mHandler.postDelayed(mFlip, mTimeSpan);
	}

	public Object getSelectedItem() {
		// mCurrent is passed as it is; the adapter maps the grown position to a slide.
		return mAdapter == null || mAdapter.getCount() == 0 ? null : mAdapter.getItem(mCurrent);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Restarts the timer on reattach, since detaching removed it.
		if (mAuto)
			startAutoFlowTimer();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops flips while detached, so no run stays queued on the handler.
		mHandler.removeCallbacks(mFlip);
		super.onDetachedFromWindow();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN)
			mDownX = ev.getX();
		boolean swipe = ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - mDownX) > mSlop;
		if (swipe)
			getParent().requestDisallowInterceptTouchEvent(true);
		return swipe;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float dx = ev.getX() - mDownX;
		if (ev.getAction() == MotionEvent.ACTION_UP && Math.abs(dx) > mSlop) {
			int next = mCurrent + (dx < 0 ? 1 : -1);
			// Position 0 has no previous slide, so a right swipe there does nothing.
			if (next >= 0)
				setSelection(next);
		}
		return true;
	}
}
