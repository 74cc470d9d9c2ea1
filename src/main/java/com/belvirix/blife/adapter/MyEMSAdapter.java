/*
 * Lists BLMyEMS parcels as one-line rows that combine the parcel's send time and status into a
 * single sentence. getView formats addtime through getStrTime, which reads it as a Unix timestamp
 * in seconds.
 */
package com.belvirix.blife.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvirix.blife.R;
import com.belvirix.blife.bean.BLMyEMS;
import com.lanrilor.annotation.BindID;
import com.lanrilor.util.ZDevInjectUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MyEMSAdapter extends BaseAdapter {

	private LayoutInflater listContainer;	
	public List<BLMyEMS> listItems;
	public MyEMSAdapter(Context context, List<BLMyEMS> listItems) {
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
					R.layout.myems_list_item, null);
			viewHold = new ViewHold();
			ZDevInjectUtils.injectView(viewHold, convertView);
			convertView.setTag(viewHold);
		} else {
			viewHold = (ViewHold) convertView.getTag();
		}
		BLMyEMS item = (BLMyEMS) getItem(position);
		// The sentence places the formatted date between its fixed prefix and the parcel wording,
		// followed by the status. An empty addtime leaves that slot blank.
		viewHold.EMS_name.setText("您于"+getStrTime(item.addtime)+"寄送的包裹,"+item.status);
		return convertView;	
	}
	
	/**
	 * @param time
	 * 秒级时间戳
	 * @return
	 */
	public String getStrTime(String time){
		
		String re_StrTime = "";
		// An empty string returns "" instead of being parsed. Any other text must be a decimal
		// integer, or Long.valueOf throws NumberFormatException.
		if(time.equals("")){
			re_StrTime = "";
		}else{
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
			long loc_time=Long.valueOf(time);
			// Seconds are multiplied by 1000 because Date takes milliseconds, so 1500000000
			// becomes 1500000000000. The pattern prints year, month, day, hour and minute in the
			// device's default time zone.
			re_StrTime = sdf.format(new Date(loc_time*1000));
		}
		return re_StrTime;
	}

	private final class ViewHold {
		@BindID(id = R.id.EMS_name)
		TextView EMS_name;
	}
}
