/*
 * Shows property notices as rows holding a title and a summary, taken from the list given at
 * construction. getView inflates a row only when none is recycled, binds its views once through
 * the holder stored as the row's tag, and then sets both texts for the current position.
 */
package com.belvirix.blife.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvirix.blife.R;
import com.belvirix.blife.bean.BLPropertyInform;
import com.lanrilor.annotation.BindID;
import com.lanrilor.util.ZDevInjectUtils;

import java.util.List;

/**
 * 物业通知Adapter
 */
public class PropertyInforAdapter extends BaseAdapter {
	private LayoutInflater listContainer;
	/**
	 * Public and held by reference. Callers can edit or replace it, then call notifyDataSetChanged
	 * to redraw.
	 */
	public List<BLPropertyInform> listItems;

	public PropertyInforAdapter(Context context,List<BLPropertyInform> data) {
		listContainer = LayoutInflater.from(context);
		listItems = data;
	}
	
	@Override
	public int getCount() {
		return listItems.size();
	}
	@Override
	public Object getItem(int position) {
		return listItems.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHold viewHold;
		if (convertView == null) {
			convertView = listContainer.inflate(R.layout.property_infor_item,null);
			viewHold = new ViewHold();
			// Looks up the two TextViews once per inflated row; later binds read them from the
			// tag.
			ZDevInjectUtils.injectView(viewHold, convertView);
			convertView.setTag(viewHold);
		} else {
			viewHold = (ViewHold) convertView.getTag();
		}
		
		final BLPropertyInform data = (BLPropertyInform) getItem(position);
		viewHold.infor_title.setText(data.title);
		viewHold.infor_content.setText(data.summary);
		
		return convertView;
	}

	private final class ViewHold {
		@BindID(id=R.id.infor_title)
		TextView infor_title;
		@BindID(id=R.id.infor_content)
		TextView infor_content;
	}
}
