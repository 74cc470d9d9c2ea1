/*
 * Shows a Baidu map with a driving route from the device's current position to a shop whose
 * coordinates arrive as the intent's "latitude" and "longitude" string extras. initData builds the
 * map view, and initMap sets up the route search before starting a location client, since every
 * location fix calls doNavigation, which runs a driving search through mSearch. The search answers
 * in onGetDrivingRouteResult, which closes the progress dialog and then either draws the route or
 * closes the screen. The map view's lifecycle follows the activity's through onResume, onPause and
 * onDestroy.
 */
package com.belvirix.blife.activity;

import android.app.Dialog;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfigeration;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.DrivingRouteOvelray;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.belvirix.blife.R;
import com.umeng.analytics.MobclickAgent;
import com.lanrilor.activity.ZDevActivity;
import com.lanrilor.annotation.BindID;
import com.lanrilor.util.DialogBuildUtils;
import com.lanrilor.util.ZDevStringUtils;

/**
 * 描述：地图界面
 */
public class MapActivity extends ZDevActivity implements
		OnGetRoutePlanResultListener {
	private MapView mMapView = null; // 地图View
	private BaiduMap mBaiduMap;
	private String latitude = null;
	private String longitude = null;
	private Dialog progressDialog;

	@BindID(id = R.id.head_title)
	private TextView head_title;

	@BindID(id = R.id.head_return)
	private ImageButton head_return;

	public int initLayoutView() {
		// The Baidu map SDK has to be initialized before any MapView is built, and the map view is
		// only created later, in initData.
		SDKInitializer.initialize(getApplicationContext());
		return R.layout.activity_map;
	}

	public void initData() {
		head_title.setText("商家位置");
		Intent intent = getIntent();
		// Either extra may be missing; both stay as strings here and are parsed only when a
		// location fix arrives.
		latitude = intent.getStringExtra("latitude");
		longitude = intent.getStringExtra("longitude");
		FrameLayout map_view_Container = (FrameLayout) findViewById(R.id.map_view_Container);
		BaiduMapOptions baiduMapOptions = new BaiduMapOptions();
		// The map view is created in code rather than from the layout, so these options (zoom
		// buttons hidden) can be passed to its constructor.
		baiduMapOptions.zoomControlsEnabled(false);
		mMapView = new MapView(this, baiduMapOptions);
		map_view_Container.addView(mMapView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		initMap();
	}

	private void initMap() {
		// The dialog cannot be dismissed by touching outside it and stays up until the first
		// driving result arrives.
		progressDialog = new DialogBuildUtils(MapActivity.this, DialogBuildUtils.DialogStyle.ProgressDialog).setMessage("正在进行路线规划,请稍后...").create();
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMyLocationConfigeration(new MyLocationConfigeration(
				MyLocationConfigeration.LocationMode.NORMAL, true, null));
		// The search and its listener must be ready before mLocClient.start, because the first fix
		// already calls doNavigation, which uses mSearch.
		mSearch = RoutePlanSearch.newInstance();
		mSearch.setOnGetRoutePlanResultListener(this);
		mBaiduMap.setMyLocationEnabled(true);
		mLocClient = new LocationClient(this); // 创建LocationClient
		mBaiduMap.setMyLocationConfigeration(new MyLocationConfigeration(MyLocationConfigeration.LocationMode.NORMAL, true, null));
		mLocClient.registerLocationListener(myListener); // 注册监听函数
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// 5000 ms gives a fix about every five seconds, and each fix starts a new route search, so
		// the route is planned again every five seconds while the screen is open.
		option.setScanSpan(5000); // 设置定位请求间隔
		mLocClient.setLocOption(option); // 设置定位参数
		mLocClient.start(); // 调用此方法开始定位
	}

	private RoutePlanSearch mSearch = null; // 路线规划搜索模块
	private LocationClient mLocClient; // 定位客户端
	/**
	 * Created when the activity is constructed, so it already exists when initMap registers it.
	 */
	public MyLocationListenner myListener = new MyLocationListenner(); // 定位监听

	// 从当前位置到目的地规划驾车路线
	private void doNavigation(LatLng myLatLng, LatLng tarLatLng) {
		PlanNode stNode = PlanNode.withLocation(myLatLng); // 我自己的位置
		PlanNode enNode = PlanNode.withLocation(tarLatLng); // 目的地
		DrivingRoutePlanOption drOption = new DrivingRoutePlanOption();
		drOption.from(stNode);
		drOption.to(enNode);
		// The answer arrives asynchronously in onGetDrivingRouteResult.
		mSearch.drivingSearch(drOption);
	}

	public class MyLocationListenner implements BDLocationListener { // 定位监听
		private LatLng myLatLng; // 获得自己位置的经度纬度

		/**
		 * Each fix re-plans the route to the destination from the intent extras. A destination
		 * without coordinates is planned without its location, so the search finds no route.
		 */
		public void onReceiveLocation(BDLocation location) { // 定位的回调
			Log.i("TAG", location.getLatitude() + "");
			if (location == null || mMapView == null) {
				return;
			}
			Log.i("TAG", location.getLatitude() + "");
			myLatLng = new LatLng(location.getLatitude(),
					location.getLongitude());
			// For example, extras "30.5" and "114.3" give LatLng(30.5, 114.3); a non-numeric extra
			// makes Double.parseDouble throw NumberFormatException.
			doNavigation(myLatLng, ZDevStringUtils.isEmpty(latitude) || ZDevStringUtils.isEmpty(longitude) ? null
					: new LatLng(Double.parseDouble(latitude),
							Double.parseDouble(longitude)));
		}

		public void onReceivePoi(BDLocation poiLocation) { // 兴趣点回调
		}
	}

	public void initViewListener() {
		head_return.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				MapActivity.this.finish();
			}
		});
	}

	protected void onDestroy() {
		super.onDestroy();
		// The location client is stopped first so that no later fix calls doNavigation on the
		// search object destroyed next.
		mLocClient.stop();
		mSearch.destroy();
		mMapView.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// MapView needs the activity's lifecycle calls forwarded to it; MobclickAgent records the
		// session for Umeng analytics.
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		mMapView.onPause();
	}

	/**
	 * Any error or null result shows a toast and closes the screen. On success only the first
	 * route line is drawn, in place of the last one, and the map zooms to fit it.
	 */
	public void onGetDrivingRouteResult(DrivingRouteResult result) {
		// Runs on every result, including those from later fixes; dismissing a dialog that is
		// already dismissed does nothing.
		progressDialog.dismiss();
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(MapActivity.this, "抱歉，未找到结果", Toast.LENGTH_SHORT)
					.show();
			MapActivity.this.finish();
			return;
		}
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			// Removes the overlay drawn for the previous fix so that routes from repeated searches
			// do not pile up.
			mBaiduMap.clear();
			DrivingRouteOvelray overlay = new MyDrivingRouteOverlay(mBaiduMap);
			mBaiduMap.setOnMarkerClickListener(overlay);
			overlay.setData(result.getRouteLines().get(0));
			overlay.addToMap();
			overlay.zoomToSpan();
		}
	}

	/**
	 * Left empty because this screen only starts driving searches.
	 */
	public void onGetTransitRouteResult(TransitRouteResult arg0) {
	}

	public void onGetWalkingRouteResult(WalkingRouteResult arg0) {
	}

	/**
	 * Returns null for the start and terminal marker icons instead of supplying its own images;
	 * all other drawing is left to DrivingRouteOvelray.
	 */
	private class MyDrivingRouteOverlay extends DrivingRouteOvelray {
		public MyDrivingRouteOverlay(BaiduMap baiduMap) {
			super(baiduMap);
		}

		public BitmapDescriptor getStartMarker() {
			return null;
		}

		public BitmapDescriptor getTerminalMarker() {
			return null;
		}
	}
}
