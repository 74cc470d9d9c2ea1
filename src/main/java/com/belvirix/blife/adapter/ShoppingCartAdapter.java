/*
 * Shows shopping-cart entries with price, quantity and add, subtract and delete controls, and
 * keeps a running total in sum that is pushed to the fragment through setSummation. The total is
 * computed once over the whole list on the first getView call. After that, each click adjusts it
 * instead of recomputing it. Delete also removes the entry from the SQLite store by _ID and asks
 * the fragment to reload with initData.
 */
package com.belvirix.blife.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvirix.blife.R;
import com.belvirix.blife.bean.BLShopingCarDBCase;
import com.belvirix.blife.fragment.ShoppingCartFragment;
import com.belvirix.blife.net.service.BLSqliteService;
import com.lanrilor.annotation.BindID;
import com.lanrilor.img.ZImgLoaders;
import com.lanrilor.util.ZDevInjectUtils;
import com.lanrilor.util.ZDevStringUtils;

import java.util.List;

/**
 * 购物车数据适配器
 */
public class ShoppingCartAdapter extends BaseAdapter {
	private LayoutInflater listContainer;
	public List<BLShopingCarDBCase> listItems;//商品集合
	private ShoppingCartFragment fragment;
	/**
	 * Guards the single full summation. The first getView call sets it to false.
	 */
	public boolean isFirst=true;//第一次是否进来
	/**
	 * Running total of counts times price over listItems. Example: entries 2 × 3.5 and 1 × 10 give
	 * 17.0, and pressing add on the first makes it 20.5.
	 */
	public double sum=0;//总额

	public ShoppingCartAdapter(ShoppingCartFragment fragment,List<BLShopingCarDBCase> data) {
		this.fragment=fragment;
		listContainer = LayoutInflater.from(fragment.getActivity());
		listItems = data;
	}
	public int getCount() {
		return listItems.size();
	}
	public Object getItem(int position) {
		return listItems.get(position);
	}
	public long getItemId(int position) {
		return position;
	}
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHold viewHold;
		if (convertView == null) {
			convertView = listContainer.inflate(R.layout.shopping_cart_list_item, null);
			viewHold = new ViewHold();
			ZDevInjectUtils.injectView(viewHold, convertView);
			convertView.setTag(viewHold);
		} else {
			viewHold = (ViewHold) convertView.getTag();
		}
		
		final BLShopingCarDBCase shopingChar = (BLShopingCarDBCase) getItem(position);
		
		viewHold.commodity_name.setText(shopingChar.title);
		viewHold.commodity_price.setText("¥ "+shopingChar.price);
		
		if(!ZDevStringUtils.isEmpty(shopingChar.thumb)){
			ZImgLoaders.with(fragment.getActivity()).prepare().errorLoadImg(R.drawable.loadingpicz).load(shopingChar.thumb)
			.into(viewHold.commodity_pic).start();
		}
		
		// The quantity is shown as text in an EditText. The total follows counts, not what the
		// user types.
		viewHold.affirm_count.setText(shopingChar.counts+"");
		
		
		/**
		 * 商品数量加一
		 */
		viewHold.btn_add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The item is looked up at click time by the position captured when the row was
				// bound.
				BLShopingCarDBCase shopingChar = (BLShopingCarDBCase) getItem(position);
				shopingChar.counts++;
				notifyDataSetChanged();
				sum+=shopingChar.price;
				fragment.setSummation(sum);
			}
		});
		
		/**
		 * 商品数量减一
		 */
		viewHold.btn_subtract.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BLShopingCarDBCase shopingChar = (BLShopingCarDBCase) getItem(position);
				
				// This button never lowers a quantity below 1; at 1 the click changes nothing.
				if(shopingChar.counts>1){
					shopingChar.counts--;
					notifyDataSetChanged();
					sum-=shopingChar.price;
					fragment.setSummation(sum);
				}
			}
		});
		
		/**
		 * 删除操作
		 */
		viewHold.shopingchar_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BLShopingCarDBCase shopingChar = (BLShopingCarDBCase) getItem(position);
				// shopingChar still holds the removed entry, so its own counts and price are
				// subtracted. Example: counts 2 at 3.5 takes 7.0 off the total.
				listItems.remove(position);
				notifyDataSetChanged();
				sum-=shopingChar.counts*shopingChar.price;
				fragment.setSummation(sum);
				
				// After the stored row is deleted by _ID, the fragment reloads its data through
				// initData.
				BLSqliteService service=new BLSqliteService(fragment.getActivity());
				service.delete(shopingChar._ID);
				fragment.initData();
			}
		});
		
		
		
		
		if(isFirst){
			summation();
			isFirst=false;
		}
		
		
		
		return convertView;
	}
	
	private class ViewHold {
		@BindID(id=R.id.commodity_name)
		TextView commodity_name;
		@BindID(id=R.id.commodity_price)
		TextView commodity_price;
		@BindID(id=R.id.commodity_pic)
		ImageView commodity_pic;
		@BindID(id=R.id.btn_add)
		ImageButton btn_add;
		@BindID(id=R.id.affirm_count)
		EditText affirm_count;
		@BindID(id=R.id.btn_subtract)
		ImageButton btn_subtract;
		@BindID(id=R.id.shopingchar_delete)
		TextView shopingchar_delete;
	}
	
	/**
	 * 刚进来时总计
	 */
	private void summation(){
		// Adds to whatever sum already holds instead of starting from zero, then pushes the result
		// to the fragment once.
		for (int i = 0; i < listItems.size(); i++) {
			BLShopingCarDBCase shopingChar = listItems.get(i);
			sum+=shopingChar.counts*shopingChar.price;
		}
		fragment.setSummation(sum);
	}
}
