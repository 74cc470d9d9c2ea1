/*
 * Shows one alliance store: a slideshow of its coupons and a grid of its goods that can be
 * re-sorted. initData reads the store id, coordinates and title from the launching intent. It
 * draws any coupon list kept in the "slideCache" cache under "business" plus the id, then calls
 * getData. getData loads the goods in three orders and the coupons in a background task, keeps
 * them in fields and refreshes the cache, then fills the grid and the slideshow. onclickButton
 * later points the grid at one of the three stored lists without making a new request.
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
import com.belvirix.blife.bean.BLCoupon;
import com.belvirix.blife.bean.BLStoreGood;
import com.belvirix.blife.net.service.BLAllianceBusinessService;
import com.umeng.analytics.MobclickAgent;
import com.lanrilor.activity.ZDevActivity;
import com.lanrilor.annotation.BindID;
import com.lanrilor.app.ZDevAsyncExecutor;
import com.lanrilor.app.ZDevCaches;
import com.lanrilor.custom.view.CircleFlowIndicator;
import com.lanrilor.custom.view.NewDataToast;
import com.lanrilor.custom.view.ViewFlow;
import com.lanrilor.exception.NetConnectErrorException;

import java.util.ArrayList;

public class AllianceBusinessDetailActivity extends ZDevActivity 
{

	/**
	 * Store id from the "id" extra, 0 when absent; it keys both the service calls and the cache
	 * entry.
	 */
	private int id;
	private String latitude;//地理坐标系
	private String longitude;//地理坐标系
	/**
	 * Goods in the service's default order, requested with a null orderby; shown first and
	 * restored by new_btn.
	 */
	private BLStoreGood storefood = null;
	/**
	 * Goods ordered by StoreOrderby.buys, shown by count_btn.
	 */
	private BLStoreGood storefoodcount = null;
	/**
	 * Goods ordered by StoreOrderby.price, shown by pirc_btn.
	 */
	private BLStoreGood storefoodpric = null; 
	/**
	 * Coupons for the slideshow; first taken from the cache, then overwritten by the network
	 * result, which may be null.
	 */
	private ArrayList<BLCoupon> couponList = null;
	
	@BindID(id = R.id.head_return)
	private ImageButton head_return;
	@BindID(id = R.id.head_title)
	private TextView head_title;
	@BindID(id = R.id.head_service)
	private ImageButton head_service;
	
	@BindID(id = R.id.show_progressBar)
	private LinearLayout show_progressBar;
	
	@BindID(id = R.id.main_viewflowindic)
	private CircleFlowIndicator main_viewflowindic;
	@BindID(id = R.id.alliance_gridView)
	private GridView alliance_gridView;
	@BindID(id = R.id.main_viewflow)
	private ViewFlow main_viewflow;
	
	/**
	 * Assigned only once the default goods list arrives, so it stays null until then; the sort
	 * buttons check for that.
	 */
	private AllianceBusinessGridViewAdapter adapter;
	
	@Override
	public int initLayoutView()
	{
		return R.layout.activity_alliance_businessdetails;
	}
	@Override
	public void initData() 
	{
		latitude = getIntent().getStringExtra("latitude");
		longitude = getIntent().getStringExtra("longitude");
		head_service.setImageResource(R.drawable.business_map);
		
		id = getIntent().getIntExtra("id", 0);
		// This store's coupons cached on its last visit show the slideshow before the network
		// reply arrives.
		couponList = (ArrayList<BLCoupon>) ZDevCaches.get(this,"slideCache").getObject("business" + id);
		if(couponList != null){doSlide();}
		head_title.setText(getIntent().getStringExtra("title"));
		// getData runs even when the cache already filled the slideshow, so the cached slides are
		// rebuilt from fresh coupons once they load.
		getData();
	}
	
	/**
	 * Binds couponList to the ViewFlow and its indicator and may run twice, once from the cache
	 * and once after the network. The side buffer and circle count both equal the coupon count,
	 * and the indicator gets the screen width in pixels. Slides start at the first one and advance
	 * every 5000 ms, but a single coupon starts no timer, so that slide stays still.
	 */
	private void doSlide()
	{
	    main_viewflow.setAdapter(new BusinessImgFlowAdapter(this,couponList));
		main_viewflow.setmSideBuffer(couponList.size());
		final DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		main_viewflowindic.setCircleCount(dm.widthPixels,couponList.size());
		main_viewflow.setFlowIndicator(main_viewflowindic);
		main_viewflow.setTimeSpan(5000);
		main_viewflow.setSelection(0);
		if(couponList.size()>1)
		{
			main_viewflow.startAutoFlowTimer();
		}
	}
	@Override
	public void initViewListener() 
	{
		head_service.setOnClickListener(new View.OnClickListener() {//打开地图界面
			
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent();
				intent.setClass(AllianceBusinessDetailActivity.this, MapActivity.class);
				// The coordinates are passed on as the strings read in initData and are null if
				// the launching intent lacked them.
				intent.putExtra("latitude", latitude);
				intent.putExtra("longitude", longitude);
				startActivity(intent);
			}
		});
		
		head_return.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				finish();
			}
		});
		alliance_gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) 
			{
				Intent intent = new Intent();
				intent.setClass(AllianceBusinessDetailActivity.this, AllianceBusinessCommodityDetailActivity.class);
				// position indexes whichever list the adapter currently holds, so a tap opens the
				// right goods item in any sort order. The id is stored as a string and must parse
				// as an int.
				intent.putExtra("id", Integer.parseInt(adapter.goodlist.get(position).id));
				startActivity(intent);
			}
	   });
	}
	
    public void getData()
    {
    	new ZDevAsyncExecutor(){
			@Override
			public void doForegroundTask(int status) 
			{
				// doBackgroundTask always returns OK, even after a network error, so this branch
				// handles the failure case too.
				if(status == OK)
				{
					// Either goods or coupons arriving hides the progress bar.
					if(storefood != null && storefood.goodlist!=null){
					adapter = new AllianceBusinessGridViewAdapter(AllianceBusinessDetailActivity.this, storefood.goodlist);
					alliance_gridView.setAdapter(adapter);
					show_progressBar.setVisibility(View.GONE);
					}
					if(couponList != null){doSlide();show_progressBar.setVisibility(View.GONE);}
					// If the first goods call throws, couponList keeps its cached value because
					// its assignment never ran. The screen then stays open on the cached slides;
					// it closes only when both are missing.
					if(couponList == null && (storefood == null || storefood.goodlist==null)){//提示店家没有信息！
						NewDataToast.makeText(AllianceBusinessDetailActivity.this,"店家什么都没留下！").show();
						finish();
					}
				}
			};
			
			@Override
			public int doBackgroundTask() 
			{
				try {
					BLAllianceBusinessService abs = new BLAllianceBusinessService();
					storefood = abs.doGetShopsGoods(id,2000, null);//获取商品信息
					couponList = abs.doGetShopsCoupons(id);//获取slide
					// The four calls run in sequence, so a throw leaves every later field at its
					// previous value, which is null on this screen's first load.
					storefoodcount = abs.doGetShopsGoods(id, 2000, BLAllianceBusinessService.StoreOrderby.buys);
					storefoodpric = abs.doGetShopsGoods(id, 2000, BLAllianceBusinessService.StoreOrderby.price);
					if(couponList != null){
						ZDevCaches cache = ZDevCaches.get(AllianceBusinessDetailActivity.this, "slideCache");
						// Removing before putting replaces the entry that initData read, so the
						// next visit starts from these coupons.
						cache.remove("business" + id);
						cache.put("business" + id, couponList);
					}
				} catch (NetConnectErrorException e) {
					e.showErrorToast();
				}
				return OK;
			}
		}.execute();
    }
	/**
	 * Handles new_btn, pirc_btn and count_btn by pointing the existing adapter at a stored list
	 * and redrawing. A list that failed to load leaves the grid as it was.
	 */
	public void onclickButton(View v) {
		switch (v.getId()) {
		case R.id.new_btn:
			if (adapter != null && storefood != null && storefood.goodlist != null) {
				adapter.goodlist = storefood.goodlist;
				adapter.notifyDataSetChanged();
			}

			break;
		case R.id.pirc_btn:
			if (adapter != null && storefoodpric != null && storefoodpric.goodlist != null) {
				adapter.goodlist = storefoodpric.goodlist;
				adapter.notifyDataSetChanged();
			}

			break;
		case R.id.count_btn:
			if (adapter != null && storefoodcount != null && storefoodcount.goodlist != null) {
				adapter.goodlist = storefoodcount.goodlist;
				adapter.notifyDataSetChanged();
			}

			break;
		default:
			break;
		}
	}
	
	//友盟统计
	@Override
	public void onResume() {
		super.onResume();
		// Paired with the onPause call so the analytics library can time each visit to this
		// screen.
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
