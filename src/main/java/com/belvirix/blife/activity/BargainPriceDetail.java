/*
 * Shows the goods of one bargain category in a grid, with a slideshow of the coupons returned
 * alongside them. The "catid" extra picks the header title and the category sent to the service.
 * getData loads a default, a by-buys and a by-price list in the background. On success it builds
 * the grid and slideshow from the default list, and onClickRadioBtn later swaps the grid between
 * the three stored lists.
 */
package com.belvirix.blife.activity;

import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvirix.blife.R;
import com.belvirix.blife.adapter.AllianceBusinessGridViewAdapter;
import com.belvirix.blife.adapter.BusinessImgFlowAdapter;
import com.belvirix.blife.bean.BLStoreGood;
import com.belvirix.blife.net.service.BLSalepriceService;
import com.umeng.analytics.MobclickAgent;
import com.lanrilor.activity.ZDevActivity;
import com.lanrilor.annotation.BindID;
import com.lanrilor.app.ZDevAsyncExecutor;
import com.lanrilor.custom.view.CircleFlowIndicator;
import com.lanrilor.custom.view.ViewFlow;
import com.lanrilor.exception.NetConnectErrorException;

public class BargainPriceDetail extends ZDevActivity {
	
	 /**
	  * Category from the "catid" extra, -1 when absent. 1 means all categories and 2 to 4 are
	  * single categories. With -1 no title is set and the requests send "-1" as the category.
	  */
	 private int catid;
	 /**
	  * Default-order result; its goods fill the grid first and its coupons feed the slideshow.
	  */
	 private BLStoreGood storegood = null;
	 /**
	  * Result ordered by StoreOrderby.buys, shown by radio_s.
	  */
	 private BLStoreGood storegood_buys = null;
	 /**
	  * Result ordered by StoreOrderby.price, shown by radio_t.
	  */
	 private BLStoreGood storegood_price = null;
	 /**
	  * Created only when the default result has a goods list, so the radio handler's null check
	  * also covers a failed load.
	  */
	 private AllianceBusinessGridViewAdapter adapter = null;
	 
	@BindID(id = R.id.head_return)
	private ImageButton head_return;
	@BindID(id = R.id.head_title)
	private TextView head_title;
	@BindID(id = R.id.alliance_gridView)
	private GridView alliance_gridView;
	@BindID(id = R.id.head_service)
	private ImageButton head_Button;
	@BindID(id = R.id.show_progressBar)
	private LinearLayout show_progressBar;
	
	@BindID(id = R.id.main_viewflow)
	private ViewFlow main_viewflow;
	@BindID(id = R.id.main_viewflowindic)
	private CircleFlowIndicator main_viewflowindic;

	@Override
	public int initLayoutView()
	{
		return R.layout.activity_bargainpricedetails;
	}

	@Override
	public void initData() 
	{
		head_Button.setVisibility(View.GONE);
		catid = getIntent().getIntExtra("catid", -1);
		// These titles match the catid values sent by BargainPriceActivity's four buttons.
		if(catid ==2){
			head_title.setText("新品首发");
		}else if(catid==3){
			head_title.setText("每日最惠");
		}else if(catid==4){
			head_title.setText("热门商品");
		}else if(catid ==1){
			head_title.setText("超市特价区");
		}
		getData();
	}

	@Override
	public void initViewListener() 
	{
		head_return.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		alliance_gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				intent.setClass(BargainPriceDetail.this, AllianceBusinessCommodityDetailActivity.class);
				// position indexes the adapter's current list, so the opened item matches the sort
				// order on screen; the id must parse as an int.
				intent.putExtra("id", Integer.parseInt(adapter.goodlist.get(position).id));
				startActivity(intent);
			}
		});
	}
	/**
	 * Radio handler bound from the layout by name. It swaps in a list that is already loaded, so
	 * switching sort order makes no new request; an order whose list failed to load does nothing.
	 */
	public void onClickRadioBtn(View v)
	{
		switch (v.getId()) {
		case R.id.radio_o://最新
			if(adapter!=null){
				adapter.goodlist = storegood.goodlist;
				adapter.notifyDataSetChanged();
			}
			break;
		case R.id.radio_t://价格
			if(adapter!=null && storegood_price!=null){
				adapter.goodlist = storegood_price.goodlist;
				adapter.notifyDataSetChanged();
			}
			break;
		case R.id.radio_s://销量
			if(adapter!=null && storegood_buys!=null){
				adapter.goodlist = storegood_buys.goodlist;
				adapter.notifyDataSetChanged();
			}
			break;
		}
	}

	private void getData()
	{
		new ZDevAsyncExecutor()
		{
			@Override
			public void doForegroundTask(int status) 
			{
				// Hidden on both OK and FAIL, so a failed load leaves an empty grid rather than a
				// running spinner.
				show_progressBar.setVisibility(View.GONE);
				if(status == OK)
				{
				  // Reached only when storegood is non-null, since the background task returns OK
				  // only in that case.
				  if(storegood.goodlist!=null){
					  adapter = new AllianceBusinessGridViewAdapter(BargainPriceDetail.this,storegood.goodlist);
					  alliance_gridView.setAdapter(adapter);
				   }
				   // Same slideshow setup as the other screens. The side buffer and circle count
				   // equal the coupon count, and slides rotate every 5000 ms only when there are
				   // two or more.
				   if(storegood.coupons != null){
					main_viewflow.setAdapter(new BusinessImgFlowAdapter(BargainPriceDetail.this,storegood.coupons));
					main_viewflow.setmSideBuffer(storegood.coupons.size());//指定两侧图片数量
					final DisplayMetrics dm = new DisplayMetrics();
				    getWindowManager().getDefaultDisplay().getMetrics(dm);
					main_viewflowindic.setCircleCount(dm.widthPixels,storegood.coupons.size());
					main_viewflow.setFlowIndicator(main_viewflowindic);
					main_viewflow.setTimeSpan(5000);//图片间隔时间
					main_viewflow.setSelection(0);//起始图片
					if(storegood.coupons.size()>1)
					{
					 main_viewflow.startAutoFlowTimer();
					}
				    }
				}
				
			}
			@Override
			public int doBackgroundTask() 
			{
				try {
					BLSalepriceService salepriceService = new BLSalepriceService();
						// A single category is sent as a string, so catid 3 becomes "3"; catid 1
						// sends a null category to fetch across all of them. Any throw in either
						// branch skips the OK check and yields FAIL, even if some lists were
						// already stored.
						if(catid!=1){
							storegood_buys = salepriceService.getTjGoods(catid+"", null,BLSalepriceService.StoreOrderby.buys);
							storegood_price = salepriceService.getTjGoods(catid+"", null,BLSalepriceService.StoreOrderby.price);
							storegood = salepriceService.getTjGoods(catid+"", null, null);
						}else{
							storegood = salepriceService.getTjGoods(null, null, null);
							storegood_buys = salepriceService.getTjGoods(null, null,BLSalepriceService.StoreOrderby.buys);
							storegood_price = salepriceService.getTjGoods(null, null,BLSalepriceService.StoreOrderby.price);
						}
						// OK depends only on the default result, so the buys and price results may
						// still be null here; the radio handler checks them before use.
						if(storegood!=null){return OK;}
				} catch (NetConnectErrorException e) {
					e.showErrorToast();
				}
				return FAIL;
			}
		}.execute();
	}
	//友盟统计
	@Override
	public void onResume() {
		super.onResume();
		// Paired with the onPause call so the analytics library can time each visit here.
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
