/*
 * Lists region entries as centred text rows for a wheel picker, each row showing a BLAddress name.
 * getCount and getView read addressList directly on every call, so a list swapped in by the caller
 * is shown once the adapter is notified.
 */
package com.belvirix.blife.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvirix.blife.bean.BLAddress;

import java.util.List;

/**
 * Adapter of a region wheel (province, city or district). addressList is swapped by the caller,
 * which then calls notifyDataSetChanged().
 */
public class WheelAdapter extends BaseAdapter {

	public List<BLAddress> addressList;
	private Context mContext;

	public WheelAdapter(Context context, List<BLAddress> addressList) {
		this.mContext = context;
		this.addressList = addressList;
	}

	@Override
	public int getCount() {
		return addressList.size();
	}

	@Override
	public Object getItem(int position) {
		return addressList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are always TextViews built below, so the cast holds. Styling is applied
		// only when a new view is made, while the text is set again on every call.
		TextView textView = (TextView) convertView;
		if (textView == null) {
			textView = new TextView(mContext);
			textView.setGravity(Gravity.CENTER);
			textView.setTextSize(18);
			textView.setTextColor(Color.BLACK);
			textView.setPadding(0, 10, 0, 10);
		}
		textView.setText(addressList.get(position).name);
		return textView;
	}
}
