/*
 * Shows repair orders as rows with accept time, repairer, summary, status and rating. getView
 * reuses a recycled row's holder and sets or hides each field from the order's values. Every
 * status-dependent view is set in both branches, so a recycled row carries nothing over.
 * getStrTime turns a seconds timestamp string into a date and minute text for the accept time.
 */
package com.belvirix.blife.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.belvirix.blife.R;
import com.belvirix.blife.bean.BLBaoXiuDan;
import com.lanrilor.annotation.BindID;
import com.lanrilor.util.ZDevInjectUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 报修详情Adapter
 */
public class RepairsDetailedAdapter extends BaseAdapter {
	private LayoutInflater listContainer;
	public List<BLBaoXiuDan> listItems;

	public RepairsDetailedAdapter(Context context, List<BLBaoXiuDan> data) {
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
           convertView = listContainer.inflate(R.layout.list_repairs_item,null);
           viewHold = new ViewHold();
           ZDevInjectUtils.injectView(viewHold, convertView);
           convertView.setTag(viewHold); 
        }else{
           viewHold = (ViewHold) convertView.getTag();
        }
        
        // The order at this position; its accept_time and status choose what the row shows.
        BLBaoXiuDan baoxiu=(BLBaoXiuDan) getItem(position);
         
        // "0" means no accept time; a recycled row then drops its old one.
        if(!"0".equals(baoxiu.accept_time)){
        	viewHold.lr_time_tv.setText(getStrTime(baoxiu.accept_time));
        }else{
        	viewHold.lr_time_tv.setText("");
        }
        // The repairer line and the rating show only for their statuses, also in recycled rows.
        if(!"待受理".equals(baoxiu.status)){
        	viewHold.lr_ren_tv.setText("维修人："+baoxiu.weixiu_name+" "+baoxiu.weixiu_tel);
        	viewHold.lr_ren_tv.setVisibility(View.VISIBLE);
        }else{
        	viewHold.lr_ren_tv.setVisibility(View.GONE);
        }
        if("已评价".equals(baoxiu.status)){
        	// The rate goes straight into the bar's progress, so its scale follows the bar's max
        	// and step setup in the layout.
        	viewHold.lr_ratingbar.setProgress(baoxiu.rate);
        	viewHold.lr_ratingbar.setVisibility(View.VISIBLE);
        }else{
        	viewHold.lr_ratingbar.setVisibility(View.GONE);
        }
        viewHold.lr_summary_tv.setText(baoxiu.summary);
        // String concatenation turns a null status into the text "null" instead of throwing.
        viewHold.lr_zt_tv.setText(""+baoxiu.status);
        
		return convertView;
	}
	
	private final class ViewHold {
        @BindID(id=R.id.lr_time_tv)
		TextView lr_time_tv;
        @BindID(id=R.id.lr_ren_tv)
		TextView lr_ren_tv;
		@BindID(id=R.id.lr_summary_tv)
		TextView lr_summary_tv;
		@BindID(id=R.id.lr_zt_tv)
		TextView lr_zt_tv;
		@BindID(id=R.id.lr_ratingbar)
		RatingBar lr_ratingbar;
	}
	
	/**
	 * 时间戳转时间
	 * @param time    时间戳
	 * @return     转化的时间
	 */
	public String getStrTime(String time) {
		String re_StrTime;
		// time must be non-null. An empty string gives an empty result. Otherwise the string is
		// parsed as seconds since the epoch, and a non-numeric value throws NumberFormatException.
		// The value is multiplied by 1000 to get milliseconds, so 1291778220 becomes
		// 1291778220000, then formatted in the device's default time zone.
		if(time.equals("")){
			re_StrTime="";
		}else{
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
			// 例如：cc_time=1291778220
			long loc_time = Long.valueOf(time);
			re_StrTime = sdf.format(new Date(loc_time * 1000l));
		}
		
		return re_StrTime;
	}
}
