/*
 * Shows store coupons as rows with a store image, store name, coupon title and an expiry date.
 * getView reuses a recycled row's holder and resets the image to a placeholder before any URL
 * load. It then formats validity_date through the static getStrTime, which turns a seconds
 * timestamp string into a day-precision date.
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
import com.belvirix.blife.bean.BLSale;
import com.lanrilor.annotation.BindID;
import com.lanrilor.img.ZImgLoaders;
import com.lanrilor.util.ZDevInjectUtils;
import com.lanrilor.util.ZDevStringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 超市列表数据适配器
 */
public class SaleListViewAdapter extends BaseAdapter {
    private LayoutInflater listContainer;
	/**
	 * Public and held by reference; edits show after notifyDataSetChanged.
	 */
	public List<BLSale> itemList = null;
	private Context context;

	public SaleListViewAdapter(Context context, List<BLSale> contentList) {
		itemList = contentList;
        listContainer = LayoutInflater.from(context);
        this.context = context;
	}

	@Override
	public int getCount() {
		return itemList.size();
	}

	@Override
	public Object getItem(int position) {
		return itemList.get(position);

	}

	@Override
	public long getItemId(int position) {
		// Every item reports id 0.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHold viewHold;
		if (convertView == null) {
			convertView = listContainer.inflate(R.layout.sale_list_item, null);
			viewHold = new ViewHold();
			ZDevInjectUtils.injectView(viewHold, convertView);
			convertView.setTag(viewHold);
		} else {
			viewHold = (ViewHold) convertView.getTag();
		}
		
		final BLSale sale = (BLSale) getItem(position);
		
		// The placeholder is set first, so a recycled row does not keep the previous store's image
		// while the new one loads or when thumb is empty.
		viewHold.city_img.setImageResource(R.drawable.loadingpici);
		
		if(!ZDevStringUtils.isEmpty(sale.thumb)){
			ZImgLoaders.with(context).prepare().errorLoadImg(
					R.drawable.loadingpicz).load(sale.thumb)
					.into(viewHold.city_img).start();
		}
		viewHold.sale_name.setText(sale.store_name);
		viewHold.sale_intro.setText(sale.coupons_title);
		// An empty validity_date leaves only the label; a null one throws inside getStrTime.
		viewHold.validity_date.setText("到期时间："+getStrTime(sale.validity_date));
		
		return convertView;
	}

	private class ViewHold {
		@BindID(id=R.id.city_img)
		ImageView city_img;
		@BindID(id=R.id.sale_name)
		TextView sale_name;
		@BindID(id=R.id.sale_intro)
		TextView sale_intro;
		@BindID(id=R.id.validity_date)
		TextView validity_date;
	}
	
	/**
	 * 时间戳转时间
	 * @param time    时间戳
	 * @return     转化的时间
	 */
	public static String getStrTime(String time) {
		String re_StrTime;
		// Same conversion as a seconds-to-milliseconds timestamp, but it formats only year, month
		// and day. It is static so other code can call it without an adapter. Example:
		// "1291778220" is parsed, multiplied by 1000, and formatted in the device time zone.
		if(time.equals("")){
			re_StrTime="";
		}else{
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
			// 例如：cc_time=1291778220
			long loc_time = Long.valueOf(time);
			re_StrTime = sdf.format(new Date(loc_time * 1000l));
		}
		
		return re_StrTime;
	}
}
