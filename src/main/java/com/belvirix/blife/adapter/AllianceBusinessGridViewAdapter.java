/*
 * Fills grid cells with BLGoods data: thumbnail, title, price, summary and a struck-through market
 * price. ViewHold fields are bound once through ZDevInjectUtils and the @BindID ids, then the
 * holder is cached in the cell's tag. Each bind starts an image load only when a thumb URL is
 * present, and then sets all four texts again.
 */
package com.belvirix.blife.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvirix.blife.R;
import com.belvirix.blife.bean.BLGoods;
import com.lanrilor.annotation.BindID;
import com.lanrilor.img.ZImgLoaders;
import com.lanrilor.util.ZDevInjectUtils;
import com.lanrilor.util.ZDevStringUtils;

import java.util.List;

public class AllianceBusinessGridViewAdapter extends BaseAdapter {
	private Context context;
	public List<BLGoods> goodlist;
	private LayoutInflater listContainer;

	public AllianceBusinessGridViewAdapter(Context context,
			List<BLGoods> goodlist) {
		this.context = context;
		this.goodlist = goodlist;
		this.listContainer = LayoutInflater.from(context);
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
		// Every position reports id 0. BaseAdapter's hasStableIds defaults to false, so views do
		// not rely on these ids.
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold viewHold = null;

		if (convertView == null) {
			convertView = listContainer.inflate(R.layout.alliance_business_gridview_item, null);
			viewHold = new ViewHold();
			ZDevInjectUtils.injectView(viewHold, convertView);
			convertView.setTag(viewHold);
		} else {
			viewHold = (ViewHold) convertView.getTag();
		}

		BLGoods blGoods = (BLGoods) getItem(position);
		
		if(!ZDevStringUtils.isEmpty(blGoods.thumb)){
			ZImgLoaders.with(context)
			.prepare()
			.reSize(200, 200)
			.placeHoldImg(R.drawable.loadingpicc) 
			.errorLoadImg(R.drawable.loadingpicz)
			.load(blGoods.thumb)
			.into(viewHold.commodity_imag)
			.start();
		}
		viewHold.shop_name.setText(blGoods.title);
		// The prices are appended after "¥" in their default string form, with no rounding or
		// padding.
		viewHold.shop_pic.setText("¥"+blGoods.price);
		viewHold.commodity_detail.setText(blGoods.summary);
		// The strike-through flag is set on the Paint on every bind, which is harmless because
		// OR-ing an already set flag changes nothing.
		viewHold.shop_pic_two.setText("¥"+blGoods.market_price);
		// The strike-through flag is added to the paint's other flags. The market price is drawn
		// struck out next to the current price.
		viewHold.shop_pic_two.getPaint().setFlags(viewHold.shop_pic_two.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG); //设置删除线
		return convertView;
	}

	private class ViewHold {
		@BindID(id = R.id.commodity_detail)
		TextView commodity_detail;
		@BindID(id = R.id.commodity_imag)
		ImageView commodity_imag;

		@BindID(id = R.id.commodity_name)
		TextView shop_name; 
		@BindID(id = R.id.commodity_pric)
		TextView shop_pic;
		@BindID(id = R.id.commodity_price_two)
		TextView shop_pic_two;
	}
}
