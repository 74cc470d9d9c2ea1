/*
 * Lists nearby group-buying deals page by page around the device's position. initData starts a
 * location client. Its listener takes the first fix, keeps the coordinates as strings, stops the
 * client and calls searchDZDP. searchDZDP fetches one page for a fixed city and those coordinates,
 * then creates or extends the adapter and either re-arms the list's load-more or marks it
 * finished. Every later page is requested by the list's load-more callback, so the coordinates,
 * page and running total are shared across all loads.
 */
package com.belvirix.blife.activity;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.belvirix.blife.R;
import com.belvirix.blife.adapter.DZDPTuanAdapter;
import com.belvirix.blife.bean.DZDPTuan;
import com.belvirix.blife.bean.DZDPTuan.DZDPTuanCase;
import com.belvirix.blife.net.service.BLDZDPService;
import com.lanrilor.activity.ZDevActivity;
import com.lanrilor.annotation.BindID;
import com.lanrilor.app.ZDevAsyncExecutor;
import com.lanrilor.custom.view.NewDataToast;
import com.lanrilor.custom.view.ZDevListView;
import com.lanrilor.custom.view.ZDevListView.onLoadMoreListener;
import com.lanrilor.exception.NetConnectErrorException;

public class DZTuanActivity extends ZDevActivity {
	@BindID(id = R.id.head_return)
	private ImageButton head_return;
	@BindID(id = R.id.head_title)
	private TextView head_title;
	@BindID(id = R.id.show_progressBar)
	private LinearLayout show_progressBar;
	@BindID(id = R.id.alliance_list)
	private ZDevListView alliance_list;

	private LocationClient mLocClient;
	private MyLocationListenner myListener = new MyLocationListenner();
	/**
	 * Filled as strings by the first location fix and reused for every page; both are null until
	 * that fix arrives.
	 */
	private String latitude;
	private String longitude;
	private DZDPTuanAdapter adapter;
	private DZDPTuan dzdpTuan;
	// 总数
	private int totalCount = 0;
	// 默认当前页为1
	private int page = 1;

	@Override
	public int initLayoutView() {
		return R.layout.activity_dzdp;
	}

	@Override
	public void initData() {
		head_title.setText("周边团购");
		markMyLocation();
	}

	/**
	 * 初始化定位
	 */
	private void markMyLocation() {
		mLocClient = new LocationClient(this); // 声明LocationClient类
		mLocClient.registerLocationListener(myListener); // 注册监听函数
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// The long scan interval does not matter here, because the listener stops the client after
		// its first fix.
		option.setScanSpan(1800000);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}
	
	/**
	 * 获取数据
	 */
	private void searchDZDP() {
		new ZDevAsyncExecutor() {
			
			@Override
			public void doForegroundTask(int code) {
				show_progressBar.setVisibility(View.GONE);
				if (code == OK) {
					System.gc();
					if (adapter == null) {
						adapter=new DZDPTuanAdapter(DZTuanActivity.this,dzdpTuan.deals);
						alliance_list.setAdapter(adapter);
					}else{
						adapter.cases.addAll(dzdpTuan.deals);
						adapter.notifyDataSetChanged();
					}
					// More pages are requested only while the rows loaded stay below the server's
					// total and fewer than five pages have loaded. Example: total 30 at 20 per
					// page gives 20 < 30, so page becomes 2. Page 2 brings the sum to 40, which is
					// not below 30, so the list is marked finished.
					totalCount+= dzdpTuan.count;
					if (totalCount < dzdpTuan.total_count&&page<5) {
						alliance_list.continueListener();
						page++;
					}else{
						alliance_list.finishedLoad("已加载全部");
					}
				} else {
					NewDataToast.makeText(DZTuanActivity.this, "加载失败...").show();
				}
			}
			
			@Override
			public int doBackgroundTask() {
				try {
					BLDZDPService dpService = new BLDZDPService();
					// The city argument is a fixed string; only the coordinates and page number
					// vary between calls.
					dzdpTuan = dpService.getDZTuanList("长沙",latitude, longitude, page);
					// OK only for a non-null result with at least one deal; an empty page, or a
					// network exception after its toast, yields FAIL and the failure toast.
					if (dzdpTuan != null&&dzdpTuan.count>0) {
						return OK;
					}
				} catch (NetConnectErrorException e) {
					e.showErrorToast();
					return FAIL;
				}
				return FAIL;
			}
		}.execute();
		
	}

	@Override
	public void initViewListener() {
		head_return.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		alliance_list.setOnLoadMoreListener(new onLoadMoreListener() {
			
			@Override
			public void doLoadMoreData(ZDevListView listView) {
				searchDZDP();
			}
		});
		
		alliance_list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// The deal's mobile page URL is sent under the "business_url" key, so
				// DZDPDetailActivity opens it with the same extra name.
				DZDPTuanCase dpCase=adapter.cases.get(position);
				Intent intent=new Intent(DZTuanActivity.this,DZDPDetailActivity.class);
				intent.putExtra("business_url", dpCase.deal_h5_url);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Still running when the screen is left before the first fix.
		mLocClient.stop();
	}

	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null fix is skipped and the client keeps running, so a later fix can still start
			// the first load.
			if (location == null)
				return;
			longitude = String.valueOf(location.getLongitude());
			latitude = String.valueOf(location.getLatitude());
			// The first fix loads the first page; later pages come from scrolling, so the client
			// stops here.
			mLocClient.stop();
			searchDZDP();
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
}
