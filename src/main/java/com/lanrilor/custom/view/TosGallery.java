package com.lanrilor.custom.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Base of the pickers: a vertical list of the adapter's rows with one selected row (0 at first and
 * after the adapter's data changed). Tapping a row selects it; the change ends with onEndFling.
 */
public class TosGallery extends ListView {

	public interface OnEndFlingListener {
		void onEndFling(TosGallery v);
	}

	private OnEndFlingListener mEndFling;
	private ListAdapter mAdapter;
	private int mSelected;
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// Any data change sends the selection back to the first row.
			setSelection(0);
		}
	};

	public TosGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnEndFlingListener(OnEndFlingListener l) {
		mEndFling = l;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Without this, the old adapter's changes would still reset this list.
		if (mAdapter != null)
			mAdapter.unregisterDataSetObserver(mObserver);
		mAdapter = adapter;
		// registered before the list's own observer, so it is told after it
		if (adapter != null)
			adapter.registerDataSetObserver(mObserver);
		super.setAdapter(adapter);
		// A new adapter starts on row 0.
		mSelected = 0;
	}

	/** Selects the row at position and scrolls it into view. */
	@Override
	public void setSelection(int position) {
		mSelected = position;
		super.setSelection(position);
		invalidate();
	}

	@Override
	public boolean performItemClick(View view, int position, long id) {
		// The selection is set before the click listener runs, so the listener can read the new
		// row.
		mSelected = position;
		invalidate();
		boolean handled = super.performItemClick(view, position, id);
		// onEndFling fires once per tap, after the click listener.
		if (mEndFling != null)
			mEndFling.onEndFling(this);
		return handled;
	}

	@Override
	public int getSelectedItemPosition() {
		// Returns the tracked row, not ListView's own selection, which touch mode clears.
		return mSelected;
	}

	/** The selected row's item, null for an empty list. */
	@Override
	public Object getSelectedItem() {
		// Also null when the selection is past the end.
		return mAdapter != null && mSelected < mAdapter.getCount() ? mAdapter.getItem(mSelected) : null;
	}
}
