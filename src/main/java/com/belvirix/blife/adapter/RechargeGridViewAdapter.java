/*
 * Shows recharge options in a grid, each cell holding a title and a logo loaded from a URL.
 * getView reuses a recycled cell's holder, sets the title, and either starts an image load into
 * the cell or clears the image when the logo is empty. The list passed in is kept by reference and
 * read on every call.
 */
package com.belvirix.blife.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvirix.blife.R;
import com.belvirix.blife.bean.BLRecharge;
import com.lanrilor.annotation.BindID;
import com.lanrilor.img.ZImgLoaders;
import com.lanrilor.util.ZDevInjectUtils;
import com.lanrilor.util.ZDevStringUtils;

import java.util.List;

/**
 * 充值GridView适配器
 */
public class RechargeGridViewAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater listContainer;
	/**
	 * Public and held by reference; edits show after notifyDataSetChanged.
	 */
	public List<BLRecharge> goodlist;

	public RechargeGridViewAdapter(Context context, List<BLRecharge> list
			) {
        this.context = context;
        goodlist = list;
        listContainer = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return goodlist.size();
	}

	@Override
	public Object getItem(int position) {
		return goodlist.get(position);

	}

	@Override
	public long getItemId(int position) {
		// Every item reports id 0, so ids do not tell cells apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHold viewHold;
		if (convertView == null) {
			convertView = listContainer.inflate(R.layout.recharge_gridview_item, null);
			viewHold = new ViewHold();
			ZDevInjectUtils.injectView(viewHold, convertView);
			convertView.setTag(viewHold);
		} else {
			viewHold = (ViewHold) convertView.getTag();
		}
		
		final BLRecharge recharge=(BLRecharge) getItem(position);
		
		viewHold.commodity_textView.setText(recharge.title);
		
		// With an empty logo no load starts and the previous item's logo is cleared.
		if(!ZDevStringUtils.isEmpty(recharge.logo)){
			// The loader is given loadingpicz as its error image. The load targets the recycled
			// ImageView, so a fresh load replaces the last one shown there.
			ZImgLoaders.with(context).prepare().errorLoadImg(
					R.drawable.loadingpicz).load(recharge.logo)
					.into(viewHold.commodity_imag).start();
        } else {
			viewHold.commodity_imag.setImageDrawable(null);
		}
		return convertView;
	}
	
	private class ViewHold {
		@BindID(id=R.id.commodity_imag)
		ImageView commodity_imag;
		@BindID(id=R.id.commodity_textView)
		TextView commodity_textView;
	}
}
