/*
 * Shows one page of BLCate categories in a grid, each cell holding an icon and a name. The
 * constructor copies that page's slice of the full list once, so later changes to the full list do
 * not reach this adapter, and each page needs its own instance. Cells are inflated once and
 * recycled through a tagged ViewHold.
 */
package com.belvirix.blife.adapter;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvirix.blife.R;
import com.belvirix.blife.bean.BLCate;
import com.lanrilor.annotation.BindID;
import com.lanrilor.img.ZImgLoaders;
import com.lanrilor.util.ZDevDensityUtils;
import com.lanrilor.util.ZDevInjectUtils;
import com.lanrilor.util.ZDevStringUtils;

import java.util.ArrayList;
import java.util.List;

public class MyGridViewAdapter extends BaseAdapter {
	
    /**
     * Sets the number of cells per page; the constructor uses it to cut out the slice.
     */
    public static final int PAGE_SIZE =8;

	private Activity mContext = null;
	private List<BLCate> mLists = new ArrayList<BLCate>();

	public MyGridViewAdapter(Activity pContext, List<BLCate> mList, int page) {
		this.mContext = pContext;
        // For example, page 2 gives start 16 and end 24. With 20 categories the loop copies
        // indexes 16 to 19, giving four cells, and a page past the end yields an empty grid.
        int start = page * PAGE_SIZE;  	
        int end = start + PAGE_SIZE;  
        
    	for(int i=start; i<mList.size() && i<end; i++){
        	mLists.add(mList.get(i));
        }

		
	}
	
	@Override
	public int getCount() {
		return mLists.size();
	}

	@Override
	public Object getItem(int position) {
		return mLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold viewHold = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.gridview_item, null);
			viewHold = new ViewHold();
			ZDevInjectUtils.injectView(viewHold, convertView);
			DisplayMetrics dm=new DisplayMetrics();
			mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);	
	        // The icon is fixed at 55 dp square, converted to pixels for this screen. It is set
	        // only at inflation because recycled cells keep their layout params.
	        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ZDevDensityUtils.dip2px(mContext, 55.0F), ZDevDensityUtils.dip2px(mContext, 55.0F));
			viewHold.commodity_imag.setLayoutParams(params);
			convertView.setTag(viewHold);
		} else {
			viewHold = (ViewHold) convertView.getTag();
		}
		BLCate cate = (BLCate) getItem(position);
		// An empty logo shows the no-image picture, not the recycled cell's last one.
		if (!ZDevStringUtils.isEmpty(cate.logo)) {
			ZImgLoaders.with(mContext).prepare()
			.errorLoadImg(R.drawable.loadingpicz)
			.load(cate.logo).into(viewHold.commodity_imag).start();
		} else {
			viewHold.commodity_imag.setImageResource(R.drawable.loadingpicz);
		}
		viewHold.name.setText(cate.cate_name);
		return convertView;
	}

	private class ViewHold{
		@BindID(id = R.id.img)
		ImageView commodity_imag;
		//分类名称
		@BindID(id = R.id.name)
		TextView name;
	}

}
