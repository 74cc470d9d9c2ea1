/*
 * Feeds advertisement images to a looping image flow. getCount reports Integer.MAX_VALUE for a
 * non-empty list and getItem wraps the position by the list size, so with 3 ads position 7 shows
 * ad 7 % 3 = 1. getView reuses rows through ViewHold and binds a click on the image. The click
 * opens AdvertisementDetailActivity with the ad's numeric id when redirecturl is empty; otherwise
 * it opens the URL with an ACTION_VIEW intent.
 */
package com.belvirix.blife.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.belvirix.blife.R;
import com.belvirix.blife.activity.AdvertisementDetailActivity;
import com.belvirix.blife.bean.BLAdvertisement;
import com.lanrilor.img.ZImgLoaders;
import com.lanrilor.util.ZDevStringUtils;

import java.util.List;

public class ActivitiesImgFlowAdapter extends BaseAdapter {

	private Context context;
	
	private List<BLAdvertisement> advertisementList;


	public ActivitiesImgFlowAdapter(Context context,List<BLAdvertisement> advertisementList){
		this.context = context;
		this.advertisementList = advertisementList;
	}


	@Override
	public int getCount() {
		// An empty list has no items: getItem would divide by zero.
		return advertisementList.isEmpty() ? 0 : Integer.MAX_VALUE;  
	}

	@Override
	public Object getItem(int position) {
		return advertisementList.get(position % advertisementList.size());  
	}

	@Override
	public long getItemId(int position) {
		// The id is the raw position, not the wrapped index, so the same ad appears under many
		// ids.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold viewHold = null;
		if(convertView==null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.flow_image_item,null);
			viewHold = new ViewHold();
			viewHold.flowImg = (ImageView) convertView.findViewById(R.id.flow_item_Img);
			convertView.setTag(viewHold);
		} else {
			viewHold = (ViewHold) convertView.getTag();
		}

		// This is final because the click listener captures it. A new listener is set on every
		// bind, so a recycled view opens the ad it now shows.
		final BLAdvertisement activities = (BLAdvertisement) getItem(position);
		// An empty pic URL skips loading and clears the image a recycled view held before.
		if(!ZDevStringUtils.isEmpty(activities.pic)){
			ZImgLoaders.with(context)
			.prepare()
			.reSize(350, 350)
			.errorLoadImg(R.drawable.loadingpicz)
			.load(activities.pic)
			.into(viewHold.flowImg)
			.start();
		}else{
			viewHold.flowImg.setImageDrawable(null);
		}
		viewHold.flowImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(ZDevStringUtils.isEmpty(activities.redirecturl)){
					Intent intent = new Intent();
					intent.setClass(context, AdvertisementDetailActivity.class);
					// id must be a decimal integer string, or parseInt throws
					// NumberFormatException.
					intent.putExtra("id", Integer.parseInt(activities.id));
					context.startActivity(intent);
				}else{
					Intent intent = new Intent();        
					intent.setAction("android.intent.action.VIEW");    
					Uri content_url = Uri.parse(activities.redirecturl);
					intent.setData(content_url);  
					context.startActivity(intent);
				}             
			}
		});
		return convertView;

	}

	private final class ViewHold {
		public ImageView flowImg;
	}

	
	
	
}
