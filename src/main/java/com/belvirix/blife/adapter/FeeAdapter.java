/*
 * Lists BLFee records as rows with a formatted add time, the remark text and a payment state. That
 * state is shown either as a text label or as an image. Rows are inflated once and recycled
 * through a tagged ViewHold.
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
import com.belvirix.blife.bean.BLFee;
import com.lanrilor.annotation.BindID;
import com.lanrilor.util.ZDevInjectUtils;
import com.lanrilor.util.ZDevStringUtils;

import java.util.List;

public class FeeAdapter extends BaseAdapter {

	private LayoutInflater listContainer;	
	/**
	 * This list is public and is read on every count and lookup, so callers may swap or change it
	 * between layout passes.
	 */
	public List<BLFee> listItems;
	public FeeAdapter(Context context, List<BLFee> data) {
		this.listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
		this.listItems = data;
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
					R.layout.feelist_item, null);
			viewHold = new ViewHold();
			ZDevInjectUtils.injectView(viewHold, convertView);
			convertView.setTag(viewHold);
		} else {
			viewHold = (ViewHold) convertView.getTag();
		}
		BLFee item = (BLFee) getItem(position);
		viewHold.fees_time.setText(ZDevStringUtils.getStrTime(item.addtime));
		viewHold.fees_money.setText(item.remark);
		// Only a pay_status of exactly "0" counts as unpaid: it shows the unpaid label and hides
		// the image. Any other value shows the image and hides the label. Both branches set both
		// visibilities because a recycled row may arrive from the other state.
		if(item.pay_status.equals("0")){
			viewHold.textView.setText("未缴清");
			viewHold.textView.setVisibility(TextView.VISIBLE);
			viewHold.imageView.setVisibility(ImageView.GONE);
		}else{
			viewHold.imageView.setVisibility(ImageView.VISIBLE);
			viewHold.textView.setVisibility(TextView.GONE);
		}
		return convertView;	
	}

	private final class ViewHold {
		
		@BindID(id = R.id.fees_money)
		TextView fees_money;
		@BindID(id = R.id.fees_time)
		TextView fees_time;
		@BindID(id = R.id.textView)
		TextView textView;
		@BindID(id = R.id.imageView)
		ImageView imageView;
	}
}
