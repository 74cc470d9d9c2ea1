/*
 * Lists nearby merchant reviews page by page around the device's position. initData starts a
 * location client. Its listener takes the first fix, stores the coordinates as strings, stops the
 * client and calls searchDZDP. searchDZDP loads one page, creates or extends the adapter and
 * decides whether the list may ask for more. Later pages come from the list's load-more callback,
 * which calls searchDZDP again, so latitude, longitude, page and totalCount are shared between the
 * fix and every page load.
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
import com.belvirix.blife.adapter.DZDPAdapter;
import com.belvirix.blife.bean.DZDPCase;
import com.belvirix.blife.bean.DZDPCase.DPCase;
import com.belvirix.blife.net.service.BLDZDPService;
import com.lanrilor.activity.ZDevActivity;
import com.lanrilor.annotation.BindID;
import com.lanrilor.app.ZDevAsyncExecutor;
import com.lanrilor.custom.view.NewDataToast;
import com.lanrilor.custom.view.ZDevListView;
import com.lanrilor.custom.view.ZDevListView.onLoadMoreListener;
import com.lanrilor.exception.NetConnectErrorException;

public class DZDPActivity extends ZDevActivity {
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
	 * Set as strings by the first location fix and sent with every page request; both are null
	 * before that fix.
	 */
	private String latitude;
	private String longitude;
	private DZDPAdapter adapter;
	private DZDPCase dzdpCase;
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
		head_title.setText("商户点评");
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
		// The listener stops the client after the first fix, so the long span never rescans.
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
					// The first successful page creates the adapter on its list; later pages are
					// appended to that same list and the view is refreshed.
					if (adapter == null) {
						adapter=new DZDPAdapter(DZDPActivity.this,dzdpCase.businesses);
						alliance_list.setAdapter(adapter);
					}else{
						adapter.cases.addAll(dzdpCase.businesses);
						adapter.notifyDataSetChanged();
					}
					// Loading ends when the summed page counts equal the server's total or once
					// the fifth page is in. Example: total 45 at 20 per page gives 20 (page
					// becomes 2), then 40 (page 3), then 45, which matches, so the list is
					// finished. With total 200 it ends after page 5 at 100 rows.
					totalCount+= dzdpCase.count;
					if (totalCount == dzdpCase.total_count||page>=5) {
						alliance_list.finishedLoad("已加载全部");
					}else{
						alliance_list.continueListener();
						page++;
					}
				} else {
					// On failure neither continueListener nor finishedLoad runs, and page keeps
					// its value.
					NewDataToast.makeText(DZDPActivity.this, "加载失败...").show();
				}
			}

			@Override
			public int doBackgroundTask() {
				try {
					BLDZDPService dpService = new BLDZDPService();
					dzdpCase = dpService.getDZDPList(latitude, longitude, page);
					// A page with count 0 is treated as FAIL just like a null result. A network
					// exception shows its own toast, and the foreground step then adds the failure
					// toast as well.
					if (dzdpCase != null&&dzdpCase.count>0) {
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
				// Position indexes the adapter's own list, which holds every loaded page in
				// arrival order.
				DPCase dpCase=adapter.cases.get(position);
				Intent intent=new Intent(DZDPActivity.this,DZDPDetailActivity.class);
				intent.putExtra("business_url", dpCase.business_url);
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
			// A null fix is ignored and the client keeps running, so a later fix can still trigger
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
