/*
 * getView loads each coupon thumbnail with no reSize step, unlike the other flow adapters, and
 * shows loadingpicz on error. A click anywhere in the cell opens SaleDetailActivity. The coupon id
 * is passed without conversion, so the extra keeps the type of BLCoupon.id. For example, with 2
 * coupons, positions 0, 2, 4 all show the first coupon.
 */
package com.belvirix.blife.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.belvirix.blife.R;
import com.belvirix.blife.activity.SaleDetailActivity;
import com.belvirix.blife.bean.BLCoupon;
import com.lanrilor.img.ZImgLoaders;
import com.lanrilor.util.ZDevStringUtils;

import java.util.List;

/**
 * Looping coupon banner that wraps positions with a modulo; an empty list has no items.
 */
public class BusinessImgFlowAdapter extends BaseAdapter {

	private Context context;

	private List<BLCoupon> couponList;


	public BusinessImgFlowAdapter(Context context,List<BLCoupon> couponList){ 
		this.context = context;
		this.couponList = couponList;
	}


	@Override
	public int getCount() {
		return couponList.isEmpty() ? 0 : Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		return couponList.get(position % couponList.size());
	}

	@Override
	public long getItemId(int position) {
		// The id is the unwrapped position, so one coupon appears under many ids.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold viewHold = null;
		if(convertView==null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.flow_image_item,null);
			viewHold = new ViewHold();
			viewHold.flowImg = (ImageView) convertView.findViewById(R.id.flow_item_Img);
			convertView.setTag(viewHold);
		} else {
			viewHold = (ViewHold) convertView.getTag();
		}

		// This is final so the listener can capture it. Rebinding a recycled cell replaces the
		// listener, so each click opens the coupon currently shown.
		final BLCoupon coupon = (BLCoupon) getItem(position);
		// When thumb is empty, no load is started and the reused ImageView is not touched.
		if(!ZDevStringUtils.isEmpty(coupon.thumb)){
			ZImgLoaders.with(context)
			.prepare()
			.errorLoadImg(R.drawable.loadingpicz)
			.load(coupon.thumb)
			.into(viewHold.flowImg) 
			.start();
		}
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				// The id is passed as it is, with no parsing, unlike the other flow adapters that
				// call parseInt.
				intent.putExtra("id",coupon.id);
				intent.setClass(context, SaleDetailActivity.class);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	private final class ViewHold { 
		public ImageView flowImg;
	}
}
