/*
 * getView loads each goods thumbnail at 550x550 into a reused ImageView. A click anywhere in the
 * cell opens AllianceBusinessCommodityDetailActivity with the goods id. For example, with 4 goods,
 * position 10 maps to index 10 % 4 = 2.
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
import com.belvirix.blife.activity.AllianceBusinessCommodityDetailActivity;
import com.belvirix.blife.bean.BLGoods;
import com.lanrilor.img.ZImgLoaders;
import com.lanrilor.util.ZDevStringUtils;

import java.util.List;

/**
 * Looping banner of discounted goods. The count is effectively unbounded and positions wrap with a
 * modulo; an empty list has no items.
 */
public class BargainPriceImgFlowAdapter extends BaseAdapter {

	private Context context;
	
	private List<BLGoods> goodsList;


	public BargainPriceImgFlowAdapter(Context context,List<BLGoods> goodsList){
		this.context = context;
		this.goodsList = goodsList;
	}


	@Override
	public int getCount() {
		return goodsList.isEmpty() ? 0 : Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		return goodsList.get(position % goodsList.size());
	}

	@Override
	public long getItemId(int position) {
		// The id is the unwrapped position, so the same goods item appears under many ids.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHold viewHold = null;
		if(convertView==null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.flow_image_item,null);
			viewHold = new ViewHold();
			viewHold.flowImg = (ImageView) convertView.findViewById(R.id.flow_item_Img);
			convertView.setTag(viewHold);
		} else {
			viewHold = (ViewHold) convertView.getTag();
		}

		final BLGoods goods = (BLGoods) getItem(position);
		if(!ZDevStringUtils.isEmpty(goods.thumb)){
			ZImgLoaders.with(context)
			.prepare()
			.reSize(550, 550)
			.errorLoadImg(R.drawable.loadingpicz)
			.load(goods.thumb)
			.into(viewHold.flowImg)
			.start();
		}
		// The listener goes on the whole cell, not just the image, and is replaced on every bind.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The item is looked up again at click time with the captured position, so it
				// reflects goodsList as it is then.
				BLGoods clicked = (BLGoods) getItem(position);
				Intent intent = new Intent();
				// The id must parse as a decimal integer, or parseInt throws
				// NumberFormatException.
				intent.putExtra("id", Integer.parseInt(clicked.id));
				intent.setClass(context,AllianceBusinessCommodityDetailActivity.class);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	private final class ViewHold {
		public ImageView flowImg;
	}
}
