package com.lanrilor.custom.view;

import java.util.ArrayList;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrilor.framework.R;

/**
 * A ListView with a footer row (layout listfooter) after the data: "加载中..." while more may come,
 * or the message of finishedLoad. With a load-more listener, reaching the footer calls it once;
 * continueListener() or finishedOpen() re-arms it.
 */
public class ZDevListView extends ListView {

	public interface onLoadMoreListener {
		void doLoadMoreData(ZDevListView listView);
	}

	private final View mProgress, mHint;
	private final TextView mMessage;
	private onLoadMoreListener mLoadMore;
	private boolean mArmed;
	private OnScrollListener mScroll;

	public ZDevListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The footer is inflated with this list as parent but not attached, so it gets list layout
		// params before addFooterView adds it.
		View footer = LayoutInflater.from(context).inflate(R.layout.listfooter, this, false);
		mMessage = (TextView) footer.findViewById(R.id.footer_loadMoreButton);
		mProgress = footer.findViewById(R.id.footer_progress);
		mHint = footer.findViewById(R.id.progressHint);
		// The footer is not selectable, so tapping it gives no item click.
		addFooterView(footer, null, false);
		// This internal listener always owns the scroll callbacks. setOnScrollListener only stores
		// the caller's listener, and it is called first on every event.
		super.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (mScroll != null)
					mScroll.onScrollStateChanged(view, scrollState);
			}

			@Override
			public void onScroll(AbsListView view, int first, int visible, int total) {
				if (mScroll != null)
					mScroll.onScroll(view, first, visible, total);
				// total counts the footer: load only behind some data, once the footer shows
				if (mArmed && mLoadMore != null && total > getFooterViewsCount() && first + visible >= total) {
					// The listener is disarmed before calling out, so scroll events during the
					// load cannot call it a second time.
					mArmed = false;
					showFooter(null);
					mLoadMore.doLoadMoreData(ZDevListView.this);
				}
			}
		});
	}

	/** Keeps the caller's listener; scroll events reach it as before. */
	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mScroll = l;
	}

	public void setOnLoadMoreListener(onLoadMoreListener l) {
		mLoadMore = l;
		// Setting a listener arms it. A null listener leaves it armed, but the check in onScroll
		// skips the call.
		mArmed = true;
	}

	/** A page was appended and more remain: the next time the end shows, load again. */
	public void continueListener() {
		mArmed = true;
		showFooter(null);
	}

	/** No more loading; the footer shows msg (the footer needs an adapter to show, so an empty one is set if none). */
	public void finishedLoad(String msg) {
		mArmed = false;
		showFooter(msg);
		// Footer views show only once an adapter is set. The empty adapter has no items, so its
		// resource 0 is never inflated.
		if (getAdapter() == null)
			setAdapter(new ArrayAdapter<Object>(getContext(), 0, new ArrayList<Object>()));
	}

	/** Paging is open again (the list was replaced by a full first page). */
	public void finishedOpen() {
		continueListener();
	}

	/** null = loading ("加载中..."), else the end message. */
	private void showFooter(String msg) {
		mProgress.setVisibility(msg == null ? VISIBLE : GONE);
		mHint.setVisibility(msg == null ? VISIBLE : GONE);
		mMessage.setVisibility(msg == null ? GONE : VISIBLE);
		mMessage.setText(msg);
	}
}
