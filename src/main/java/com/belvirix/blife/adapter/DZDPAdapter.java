/*
 * Shows DZDPCase.DPCase entries as list rows with a name, a distance in metres, an address, a
 * phone number, a photo and a rating image. Rows are inflated once and recycled through a tagged
 * ViewHold. Each bind rewrites all four texts and requests both images again through ZImgLoaders,
 * so a row always reflects the entry at its current position.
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
import com.belvirix.blife.bean.DZDPCase;
import com.lanrilor.annotation.BindID;
import com.lanrilor.img.ZImgLoaders;
import com.lanrilor.util.ZDevInjectUtils;

import java.util.List;

public class DZDPAdapter extends BaseAdapter {

	public List<DZDPCase.DPCase> cases;
	public Context context;
	
	public DZDPAdapter(Context context, List<DZDPCase.DPCase> cases) {
		this.context = context;
		this.cases = cases;
	}

	@Override
	public int getCount() {
		return cases.size();
	}

	@Override
	public Object getItem(int position) {
		return cases.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertview, ViewGroup viewgroup) {
		ViewHold viewHold = null;
		// A holder is created only for a newly inflated row. A recycled row reuses the holder
		// stored in its tag, which relies on every convertView passed in having been inflated and
		// tagged by this adapter.
		if (convertview == null) {
			convertview = LayoutInflater.from(context).inflate(R.layout.dzdp_list_item, null);
			viewHold = new ViewHold();
			ZDevInjectUtils.injectView(viewHold, convertview);
			convertview.setTag(viewHold);
		} else {
			viewHold = (ViewHold) convertview.getTag();
		}
		DZDPCase.DPCase datas = cases.get(position);
		viewHold.title_text.setText(datas.name);
		viewHold.distance_text.setText(datas.distance + "米");
		viewHold.summary_text.setText(datas.address);
		viewHold.phone_text.setText(datas.telephone);
		ZImgLoaders.with(context).prepare().placeHoldImg(R.drawable.loadingpicc)
				.errorLoadImg(R.drawable.loadingpicz)
				.load(datas.s_photo_url).into(viewHold.dzdp_img).start();
		ZImgLoaders.with(context).prepare()
				.load(datas.rating_s_img_url).into(viewHold.restar_img)
				.start();
		return convertview;
	}

	private final class ViewHold {
		@BindID(id = R.id.restar_img)
		public ImageView restar_img;

		@BindID(id = R.id.distance_text)
		public TextView distance_text;

		@BindID(id = R.id.dzdp_img)
		public ImageView dzdp_img;

		@BindID(id = R.id.phone_text)
		public TextView phone_text;

		@BindID(id = R.id.summary_text)
		public TextView summary_text;

		@BindID(id = R.id.title_text)
		public TextView title_text;
	}
}
