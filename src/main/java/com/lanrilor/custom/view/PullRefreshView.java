/*
 * Pull-to-refresh container: the header is child 0 and the list is child 1. A downward drag is
 * taken from the list only while the list sits at its top. The header's height follows half the
 * drag, and setHeaderHeight picks the label and arrow from that height and mRefreshing. Releasing
 * past the threshold locks the header open until finishRefresh().
 */
package com.lanrilor.custom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrilor.framework.R;

/**
 * Wraps a list (its child from XML) under a header (layout pull_to_refresh). Pulling down while the
 * list is at its top opens the header; releasing it past 60dp calls onRefresh until finishRefresh().
 */
public class PullRefreshView extends LinearLayout {

	public interface OnPullRefreshListener {
		void onRefresh();
	}

	private final View mHeader, mArrow, mProgress;
	private final TextView mText;
	private final int mThreshold, mSlop;
	private OnPullRefreshListener mListener;
	private float mDownY;
	private boolean mRefreshing;

	public PullRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mHeader = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh, this, false);
		mArrow = mHeader.findViewById(R.id.arrow);
		mProgress = mHeader.findViewById(R.id.progress_bar);
		mText = (TextView) mHeader.findViewById(R.id.description);
		// 60dp in pixels; at density 2 that is 120px of header, which takes 240px of finger
		// travel.
		mThreshold = (int) (60 * getResources().getDisplayMetrics().density);
		mSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		addView(mHeader, 0);
		setHeaderHeight(0);
	}

	public void setOnPullRefreshListener(OnPullRefreshListener l) {
		mListener = l;
	}

	public void finishRefresh() {
		mRefreshing = false;
		mArrow.setVisibility(VISIBLE);
		mProgress.setVisibility(GONE);
		setHeaderHeight(0);
	}

	private void setHeaderHeight(int h) {
		mHeader.getLayoutParams().height = h;
		mHeader.requestLayout();
		mText.setText(mRefreshing ? R.string.pull_to_refresh_refreshing_label
				: h >= mThreshold ? R.string.pull_to_refresh_release_label : R.string.pull_to_refresh_pull_label);
		mArrow.setRotation(h >= mThreshold ? 180 : 0);
	}

	private boolean listAtTop() {
		View c = getChildAt(1);
		if (!(c instanceof AbsListView))
			return true;
		AbsListView l = (AbsListView) c;
		// True only when the first row is shown and its top has not scrolled above the list's
		// padding; an empty list counts as at the top.
		return l.getFirstVisiblePosition() == 0 && (l.getChildCount() == 0 || l.getChildAt(0).getTop() >= l.getPaddingTop());
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN)
			mDownY = ev.getY();
		// Takes the gesture only for a downward move past the touch slop, so taps and upward
		// scrolls stay with the list.
		return !mRefreshing && ev.getAction() == MotionEvent.ACTION_MOVE && ev.getY() - mDownY > mSlop && listAtTop();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mRefreshing)
			return false;
		// Half the finger's travel, never negative: a 150px drag opens 75px of header.
		int h = (int) Math.max(0, (ev.getY() - mDownY) / 2);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			setHeaderHeight(h);
			break;
		case MotionEvent.ACTION_UP:
			// Without a listener, even a long pull just collapses the header.
			if (h >= mThreshold && mListener != null) {
				mRefreshing = true;
				mArrow.setVisibility(GONE);
				mProgress.setVisibility(VISIBLE);
				// Holds the header at exactly the threshold height while the refresh runs.
				setHeaderHeight(mThreshold);
				mListener.onRefresh();
			} else
				setHeaderHeight(0);
			break;
		case MotionEvent.ACTION_CANCEL:
			setHeaderHeight(0);
			break;
		}
		// Consumes every event so the rest of the gesture keeps coming here.
		return true;
	}
}
