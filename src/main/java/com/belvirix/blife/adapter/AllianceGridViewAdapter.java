/*
 * Shows one category logo per BLCate cell in a grid. ViewHold is bound once through
 * ZDevInjectUtils and cached in the cell tag. Each bind logs the logo URL under the tag "TAG",
 * then either loads it at 100x100 or sets loadingpicz directly when the URL is empty.
 */
package com.belvirix.blife.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.belvirix.blife.R;
import com.belvirix.blife.bean.BLCate;
import com.lanrilor.annotation.BindID;
import com.lanrilor.img.ZImgLoaders;
import com.lanrilor.util.ZDevInjectUtils;
import com.lanrilor.util.ZDevStringUtils;

import java.util.List;

public class AllianceGridViewAdapter extends BaseAdapter {
	private Context context;
	private List<BLCate> cateList;
	private LayoutInflater listContainer;

	public AllianceGridViewAdapter(Context context, List<BLCate> cateList) {
		this.context = context;
		this.cateList = cateList;
		this.listContainer = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return cateList.size();
	}

	@Override
	public Object getItem(int position) {
		return cateList.get(position);
	}

	@Override
	public long getItemId(int position) { 
		// Every position reports id 0. BaseAdapter's hasStableIds defaults to false, so these ids
		// are not relied on.
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold viewHold = null;

		if (convertView == null) {
			// The gridview_item layout must contain R.id.img, the only view this adapter binds.
			convertView = listContainer.inflate(R.layout.gridview_item, null);
			viewHold = new ViewHold();
			ZDevInjectUtils.injectView(viewHold, convertView);
			convertView.setTag(viewHold);
		} else {
			viewHold = (ViewHold) convertView.getTag();
		}
		
		// The cast is safe because getItem returns elements of the BLCate list.
		BLCate cate = (BLCate) getItem(position);
		// Log.i throws a NullPointerException for a null message, hence the + "".
		Log.i("TAG", cate.logo + "");
		// An empty logo shows the no-image picture, not the recycled cell's last one.
		if(!ZDevStringUtils.isEmpty(cate.logo)){
			ZImgLoaders.with(context)
			.prepare()
			.reSize(100, 100)
			.placeHoldImg(R.drawable.loadingpicc) 
			.errorLoadImg(R.drawable.loadingpicz)
			.load(cate.logo)
			.into(viewHold.commodity_imag)
			.start();
		} else {
			viewHold.commodity_imag.setImageResource(R.drawable.loadingpicz);
		}
		return convertView;
	}

	private class ViewHold {
		@BindID(id = R.id.img)
		ImageView commodity_imag;
	}
}
