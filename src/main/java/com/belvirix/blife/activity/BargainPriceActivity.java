/*
 * Shows the bargain-price home screen: a slideshow of recommended goods and four image buttons
 * that each open BargainPriceDetail with a category id. initData first draws the goods cached
 * under "gainprice" in "slideCache", then calls getData. getData fetches fresh goods in the
 * background, replaces the cache entry and redraws the slideshow. The buttons send catid 2, 3 and
 * 4, and the all button sends 1.
 */
package com.belvirix.blife.activity;

import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvirix.blife.R;
import com.belvirix.blife.adapter.BargainPriceImgFlowAdapter;
import com.belvirix.blife.bean.BLGoods;
import com.belvirix.blife.net.service.BLSalepriceService;
import com.umeng.analytics.MobclickAgent;
import com.lanrilor.activity.ZDevActivity;
import com.lanrilor.annotation.BindID;
import com.lanrilor.app.ZDevAsyncExecutor;
import com.lanrilor.app.ZDevCaches;
import com.lanrilor.custom.view.CircleFlowIndicator;
import com.lanrilor.custom.view.ViewFlow;
import com.lanrilor.exception.NetConnectErrorException;

import java.util.ArrayList;

public class BargainPriceActivity extends ZDevActivity {
	
	@BindID(id = R.id.head_return)
	private ImageButton head_return;
	@BindID(id = R.id.head_title)
	private TextView head_title;
	@BindID(id = R.id.head_service)
	private ImageButton head_Button;
	@BindID(id = R.id.main_viewflow)
	private ViewFlow main_viewflow;
	@BindID(id = R.id.main_viewflowindic)
	private CircleFlowIndicator main_viewflowindic;
	@BindID(id = R.id.btn_2)
	private ImageView btn_2;
	@BindID(id = R.id.btn_3)
	private ImageView btn_3;
	@BindID(id = R.id.btn_4)
	private ImageView btn_4;
	@BindID(id = R.id.btn_all)
	private ImageView btn_all;
	@BindID(id = R.id.viewflowindic_linear)
	private LinearLayout viewflowindic_Linear;
	
	/**
	 * Goods shown as slides. A null network result also lands here, but the slides already drawn
	 * from the cache stay, since doSlide is not run again.
	 */
	private ArrayList<BLGoods> goodslist = null;
	
	@Override
	public int initLayoutView() {
		return R.layout.activity_saleprice;
	}

	@Override
	public void initData() 
	{
		goodslist = (ArrayList<BLGoods>) ZDevCaches.get(this, "slideCache").getObject("gainprice");
		if(goodslist!= null){doSlide();}
		head_title.setText("精选特价");
		head_Button.setImageResource(R.drawable.sale_two);
		// Runs after the cached slides are drawn, so the screen is not empty while waiting for the
		// network.
		getData();
	}
	private void getData()
	{
		new ZDevAsyncExecutor() {
			@Override
			public void doForegroundTask(int status) {
				// On FAIL nothing is redrawn.
				if(status == OK)
				{
				  if(goodslist != null){
					doSlide();
				  }
				}
			}
			@Override
			public int doBackgroundTask() {
				try {
					BLSalepriceService salepriceService = new BLSalepriceService();
					// Returns OK only when goods were fetched and cached. A network error or a null
					// list returns FAIL, and the cached slides stay on screen.
					goodslist = salepriceService.getRecommendGoods();
					if(goodslist!=null)
					{
						ZDevCaches cache = ZDevCaches.get(BargainPriceActivity.this, "slideCache");
						// Removing before putting makes the next visit's initData read this fresh
						// list.
						cache.remove("gainprice");
						cache.put("gainprice", goodslist);
						return OK;
					}
				} catch (NetConnectErrorException e) {
					e.showErrorToast();
				}
				return FAIL;
			}
		}.execute();
	}
	@Override
	public void initViewListener() {
		head_return.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent();
				intent.putExtra("catid", 2);
				intent.setClass(BargainPriceActivity.this, BargainPriceDetail.class);
				startActivity(intent);
			}
		});
		btn_3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("catid", 3);
				intent.setClass(BargainPriceActivity.this, BargainPriceDetail.class);
				startActivity(intent);
			}
		});
		btn_4.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("catid", 4);
				intent.setClass(BargainPriceActivity.this, BargainPriceDetail.class);
				startActivity(intent);
			}
		});
		btn_all.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// BargainPriceDetail treats catid 1 as all categories and sends no category to the
				// service.
				intent.putExtra("catid", 1);
				intent.setClass(BargainPriceActivity.this, BargainPriceDetail.class);
				startActivity(intent);
				
			}
		});
	}
	
	/**
	 * Builds a new adapter each time, so the second call after the network replaces the cached
	 * slides rather than adding to them. The side buffer and indicator circles both equal the
	 * number of goods, and the indicator is sized to the screen width in pixels.
	 */
	private void doSlide()
	{
		BargainPriceImgFlowAdapter imgAdapter = new BargainPriceImgFlowAdapter(BargainPriceActivity.this, goodslist);
		main_viewflow.setAdapter(imgAdapter);
		main_viewflow.setmSideBuffer(goodslist.size());
		final DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		main_viewflowindic.setCircleCount(dm.widthPixels,goodslist.size());
		main_viewflow.setFlowIndicator(main_viewflowindic);
		main_viewflow.setTimeSpan(5000);
		main_viewflow.setSelection(0);
		// Auto-advance needs at least two slides; three goods, for example, give three circles
		// rotating every 5000 ms.
		if(goodslist.size()>1)
		{
			main_viewflow.startAutoFlowTimer();
		}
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
