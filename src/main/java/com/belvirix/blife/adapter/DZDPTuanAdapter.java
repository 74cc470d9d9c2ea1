/*
 * Shows group-buy DZDPTuan.DZDPTuanCase entries as rows with a title, a description, a distance, a
 * purchase count, a current price, a struck-through list price and an image. The holder is built
 * and the strike-through styling applied only when a row is first inflated. Later binds reuse both
 * through the view's tag and only replace the texts and the image request.
 */
package com.belvirix.blife.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvirix.blife.R;
import com.belvirix.blife.bean.DZDPTuan;
import com.lanrilor.annotation.BindID;
import com.lanrilor.img.ZImgLoaders;
import com.lanrilor.util.ZDevInjectUtils;

import java.util.List;

public class DZDPTuanAdapter extends BaseAdapter {
	public Context context;
	public List<DZDPTuan.DZDPTuanCase> cases;
	
	public DZDPTuanAdapter(Context context, List<DZDPTuan.DZDPTuanCase> cases) {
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold viewHold = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(this.context).inflate(
					R.layout.dzdp_tuan_list_item, null);
			viewHold = new ViewHold();
			ZDevInjectUtils.injectView(viewHold, convertView);
			// setFlags replaces the paint's whole flag set, which also clears anti-aliasing, so
			// the next line must come after it to turn anti-aliasing back on. Doing this once at
			// inflation is enough because a recycled row keeps the same TextView and its paint.
			viewHold.old_price_text.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			viewHold.old_price_text.getPaint().setAntiAlias(true);
			convertView.setTag(viewHold);
		} else {
			viewHold = (ViewHold) convertView.getTag();
		}
		DZDPTuan.DZDPTuanCase datas = cases.get(position);
		viewHold.title_text.setText(datas.title);
		viewHold.summary_text.setText(datas.description);
		viewHold.distance_text.setText(datas.distance + "米");
		viewHold.sell_count.setText("已购买:"+datas.purchase_count);
		// Both prices get the same ￥ prefix, and only the list price carries the strike-through
		// set at inflation.
		viewHold.price_text.setText("￥"+datas.current_price);
		viewHold.old_price_text.setText("￥"+datas.list_price);
		// The image shows loadingpicc while loading and loadingpicz if the load fails, and is
		// requested anew on every bind.
		ZImgLoaders.with(this.context).prepare().placeHoldImg(R.drawable.loadingpicc)
		.errorLoadImg(R.drawable.loadingpicz)
		.load(datas.s_image_url).into(viewHold.dzdp_img)
		.start();
		return convertView;
	}
	
	private final class ViewHold {

        @BindID(id = R.id.title_text)
        public TextView title_text;
        
        @BindID(id = R.id.summary_text)
        public TextView summary_text;
        
        @BindID(id = R.id.distance_text)
        public TextView distance_text;
        
        @BindID(id = R.id.sell_count)
        public TextView sell_count;
        
        @BindID(id = R.id.price_text)
        public TextView price_text;
        
        @BindID(id = R.id.old_price_text)
        public TextView old_price_text;
        
        @BindID(id = R.id.dzdp_img)
        public ImageView dzdp_img;
       
    }
}
