/*
 * Lists received parcels (BLMyEMS) as rows with a date, the express company, the express number
 * and an image whose visibility depends on the status. Rows are inflated once and recycled through
 * a tagged ViewHold. Dates come from getStrTime, which reads addtime as seconds and prints only
 * the day.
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
import com.belvirix.blife.bean.BLMyEMS;
import com.lanrilor.annotation.BindID;
import com.lanrilor.util.ZDevInjectUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MyInboxAdapter extends BaseAdapter {

	private LayoutInflater listContainer;	
	public List<BLMyEMS> listItems;
	public MyInboxAdapter(Context context, List<BLMyEMS> listItems) {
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
					R.layout.my_inbox_item, null);
			viewHold = new ViewHold();
			ZDevInjectUtils.injectView(viewHold, convertView);
			convertView.setTag(viewHold);
		} else {
			viewHold = (ViewHold) convertView.getTag();
		}
		BLMyEMS item = (BLMyEMS) getItem(position);
		viewHold.time.setText(getStrTime(item.addtime));
		viewHold.EMS_name.setText(item.express_company);
		viewHold.express_number.setText(item.express_number);
		// The image is hidden only when the status equals this exact text. Any other status,
		// including any variant spelling, shows it. Both branches set visibility so a recycled row
		// does not keep the previous row's state.
		if(item.status.equals("物管未收件")){
			viewHold.inbox_img.setVisibility(View.GONE);
		}else{
			viewHold.inbox_img.setVisibility(View.VISIBLE);
		}
		return convertView;	
	}
	
	/**
	 * @param time
	 * 秒级时间戳
	 * @return
	 */
	public String getStrTime(String time){
		
		String re_StrTime = "";
		// An empty string returns "" without parsing. Any other text must be a decimal integer, or
		// Long.valueOf throws NumberFormatException.
		if(time.equals("")){
			re_StrTime = "";
		}else{
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			long loc_time=Long.valueOf(time);
			// Seconds are multiplied by 1000 because Date takes milliseconds. Only year, month and
			// day are printed, in the device's default time zone.
			re_StrTime = sdf.format(new Date(loc_time*1000));
		}
		return re_StrTime;
	}

	private final class ViewHold {
		@BindID(id = R.id.inbox_ems_name)
		TextView EMS_name;
		
		@BindID(id = R.id.inbox_time)
		TextView time;
		
		@BindID(id = R.id.inbox_img)
		ImageView inbox_img;
		
		@BindID(id = R.id.express_number)
		TextView express_number;
	}
}
