/*
 * Binds each BLBusiness to a list row showing its name, summary, logo and distance. On first
 * inflation, ZDevInjectUtils fills the @BindID fields of a ViewHold from the row, and the holder
 * is kept in the view's tag for reuse. Every bind then sets the texts again and starts an image
 * load when a logo URL is present.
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
import com.belvirix.blife.bean.BLBusiness;
import com.lanrilor.annotation.BindID;
import com.lanrilor.img.ZImgLoaders;
import com.lanrilor.util.ZDevInjectUtils;
import com.lanrilor.util.ZDevStringUtils;

import java.util.List;

public class AllianceBusinessAdapter extends BaseAdapter {

	// 填充数据的list
	public List<BLBusiness> listItems;
	// 上下文
	private Context context;
	// 创建View方法
	private LayoutInflater listContainer;

	public AllianceBusinessAdapter(Context mcontext, List<BLBusiness> data) {
		listContainer = LayoutInflater.from(mcontext);
		listItems = data;
		context = mcontext;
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
		ViewHold viewHold = null;

		if (convertView == null) {
			convertView = listContainer.inflate(R.layout.alliancebusiness_list_item, null);
			viewHold = new ViewHold();
			// This fills every ViewHold field marked @BindID from convertView, so the findViewById
			// lookups happen only once per row.
			ZDevInjectUtils.injectView(viewHold, convertView);
			convertView.setTag(viewHold);
		} else {
			viewHold = (ViewHold) convertView.getTag();
		}
		
		BLBusiness blBusiness = (BLBusiness) getItem(position);

		viewHold.shop_name.setText(blBusiness.name);

		if(!ZDevStringUtils.isEmpty(blBusiness.logo)){
			ZImgLoaders.with(context)
			.prepare()
			.reSize(200, 200)
			.placeHoldImg(R.drawable.loadingpicc)
			.errorLoadImg(R.drawable.loadingpicz)
			.load(blBusiness.logo)
			.into(viewHold.logo)
			.start();
		}

		viewHold.shop_address.setText(blBusiness.summary);
		
		// Distances are labelled in 米 (meters) up to 1000 and in 千米 (kilometers) above it. The
		// division is done in double, so 1500 becomes "1.5千米", while exactly 1000 stays "1000米".
		if(blBusiness.distance>1000){
			viewHold.shop_distance.setText("距离：" + blBusiness.distance / (double) 1000  + "千米");
		}else{
			viewHold.shop_distance.setText("距离：" + blBusiness.distance+ "米");
		}

		return convertView;
	}
	/**
	 * The field names do not match every view they hold: shop_address receives the business
	 * summary.
	 */
	private final class ViewHold {
		@BindID(id = R.id.logo)
		ImageView logo;
		@BindID(id = R.id.shop_name)
		TextView shop_name;
		@BindID(id = R.id.shop_address)
		TextView shop_address;
		@BindID(id = R.id.shop_distance)
		TextView shop_distance;
	}

}
