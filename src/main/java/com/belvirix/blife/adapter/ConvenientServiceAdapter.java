/*
 * Turns a list of BLBusiness entries into list rows, each showing a name, a labelled address, a
 * labelled phone number and a distance text. getView inflates a row only when no recycled view is
 * offered. It keeps that row's text views in a ViewHold stored as the view's tag, then reads the
 * entry through getItem, so every position must lie within listItems.
 */
package com.belvirix.blife.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvirix.blife.R;
import com.belvirix.blife.bean.BLBusiness;
import com.lanrilor.annotation.BindID;
import com.lanrilor.util.ZDevInjectUtils;

import java.math.BigDecimal;
import java.util.List;

/**
 * <p>主要功能: 便民服务列表Adapter</p>
 *
 */
public class ConvenientServiceAdapter extends BaseAdapter {
	private LayoutInflater listContainer;
	/**
	 * This list is public and is read directly on every count and lookup, so replacing or changing
	 * it affects the next layout pass. BaseAdapter redraws after notifyDataSetChanged.
	 */
	public List<BLBusiness> listItems; 

	public ConvenientServiceAdapter(Context context,
			List<BLBusiness> listItems) {
		this.listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
		this.listItems = listItems;
	}

	// 获取项数
	@Override
	public int getCount() {
		return listItems.size();
	}

	//获取某一项
	@Override
	public Object getItem(int position) {
		return listItems.get(position);
	}

	//获取指定项id
	@Override
	public long getItemId(int position) {
		return position;
	}

	// view的数据
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold viewHold = null;
		if (convertView == null) {
			convertView = listContainer.inflate(
					R.layout.convenient_service_list_item, null);
			viewHold = new ViewHold();
			ZDevInjectUtils.injectView(viewHold, convertView);
			convertView.setTag(viewHold);
		} else {
			viewHold = (ViewHold) convertView.getTag();
		}
		BLBusiness business = (BLBusiness) getItem(position);
		
		viewHold.shop_name.setText(business.title);
		viewHold.shop_address.setText("地址："+business.address);
		viewHold.shop_phone.setText("电话："+business.tel);
		// Values above 1000 are shown in kilometres, rounded half up to one decimal: 2345 becomes
		// 2.345 and then 2.3千米. A value of exactly 1000 or less stays in metres with one decimal,
		// so 850 shows as 850.0米.
		if(business.distance > 1000){
			BigDecimal   b   =   new   BigDecimal(business.distance/1000.0);  
			double   f1   =   b.setScale(1,   BigDecimal.ROUND_HALF_UP).doubleValue();  
			viewHold.shop_distance.setText("距离："+f1+"千米");
		}else{
			BigDecimal   b   =   new   BigDecimal(business.distance);  
			double   f1   =   b.setScale(1,   BigDecimal.ROUND_HALF_UP).doubleValue();  
			viewHold.shop_distance.setText("距离："+f1+"米");
		}

		return convertView;	
	}

	private final class ViewHold {
		
		@BindID(id = R.id.shop_address)
		TextView shop_address;
		@BindID(id = R.id.shop_name)
		TextView shop_name;
		@BindID(id = R.id.shop_phone)
		TextView shop_phone;
		@BindID(id = R.id.shop_distance)
		TextView shop_distance;
		
	}
}
