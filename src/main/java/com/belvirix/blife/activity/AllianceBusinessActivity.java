/*
 * Shows a list of businesses sorted by distance from the user, with a paged grid of categories
 * above it and a keyword search. Loading starts with a single location fix: the listener stores
 * the position in AppContext and posts message 200, whose handler calls getData. getData fetches
 * businesses for the current cateid and sorts them by distance. On its first success it also
 * fetches the categories once and builds the category pages. Tapping a category, pulling to
 * refresh and searching each refetch, sharing the fields businessList, cateList, cateid and
 * isFirst, which doBackgroundTask writes and doForegroundTask reads.
 */
package com.belvirix.blife.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.belvirix.blife.R;
import com.belvirix.blife.adapter.AllianceBusinessAdapter;
import com.belvirix.blife.adapter.MyGridViewAdapter;
import com.belvirix.blife.adapter.MyViewPagerAdapter;
import com.belvirix.blife.app.AppContext;
import com.belvirix.blife.bean.BLBusiness;
import com.belvirix.blife.bean.BLCate;
import com.belvirix.blife.net.service.BLAllianceBusinessService;
import com.umeng.analytics.MobclickAgent;
import com.lanrilor.activity.ZDevActivity;
import com.lanrilor.annotation.BindID;
import com.lanrilor.app.ZDevAsyncExecutor;
import com.lanrilor.custom.view.NewDataToast;
import com.lanrilor.custom.view.PullRefreshView;
import com.lanrilor.custom.view.ScrollGridView;
import com.lanrilor.custom.view.ZDevListView;
import com.lanrilor.exception.NetConnectErrorException;
import com.lanrilor.util.DialogBuildUtils;
import com.lanrilor.util.ZDevSharedUtils;
import com.lanrilor.util.ZDevStringUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 联盟商家
 */
public class AllianceBusinessActivity extends ZDevActivity{
	
	@BindID(id=R.id.head_return)			private ImageButton head_return;
	@BindID(id=R.id.head_title)				private TextView head_title;
	/*
	 * 中部布局
	 */
	@BindID(id=R.id.myviewpager)			private ViewPager mViewPager;
	/**
	 * Page currently shown in the category ViewPager, updated by onPageSelected and only logged.
	 */
	private int index = 0;
	/**
	 * Businesses shown in alliance_list; replaced by getData and by a pull-refresh that finds a
	 * different first item.
	 */
	private LinkedList<BLBusiness> businessList=null;
	/**
	 * Refresh result held until doForegroundTask decides whether it replaces businessList.
	 */
	private LinkedList<BLBusiness> tempbusinessList=null;
	private List<BLCate> cateList = null;
	
	private List<GridView> mLists;
	private MyViewPagerAdapter pagerAdapter;
	
	/*
	 * 下部布局
	 */
	@BindID(id=R.id.alliance_list)			private ZDevListView alliance_list;
	@BindID(id=R.id.pullRefreshView)		private PullRefreshView pullRefreshView;
	@BindID(id=R.id.head_service)			private ImageButton head_service;
	@BindID(id=R.id.show_progressBar)		private LinearLayout show_progressBar;
	private AllianceBusinessAdapter adapter=null;
	
	//输入内容
	@BindID(id=R.id.seek_text)				private TextView seek_text;
	//搜索按钮
	@BindID(id=R.id.seek_btn)				private ImageButton seek_btn;
	
	/**
	 * Stays null until a category is tapped; getData and pull-refresh pass it unchanged to
	 * doBusinessList.
	 */
	private String cateid=null;
	
	private Dialog progressDialog=null;
	
	/**
	 * While true, getData also fetches categories and builds the grid; cleared after the first
	 * successful load.
	 */
	private boolean isFirst = true;
	
	/**
	 * Search results, kept apart from businessList so searching does not disturb the main list.
	 */
	private List<BLBusiness> seekList=null;
	
	@BindID(id=R.id.seek_list)				private ZDevListView seek_listv;
	
	@BindID(id=R.id.seek_progressbar)		private LinearLayout seek_progressbar;
	
	@BindID(id=R.id.alliance_cotent)		private LinearLayout alliance_cotent;
	@BindID(id=R.id.line_layout)			private LinearLayout line_layout;
	// 定位相关
	private LocationClient mLocClient;
	private MyLocationListenner locationListener;
	
	public int initLayoutView() {
		return R.layout.activity_alliance_business;
	}

	
	public void initData() {
		head_service.setVisibility(View.VISIBLE);
		head_title.setText("联盟商家");
		// Data loading waits for a location fix, because getData is only started from the handler
		// once the position has been stored.
		doLocation();
	}
	public void init(){
		//中间顶部布局部分
		        //PageCount代表有几页，每页显示8个分类
					int PageCount=(int)Math.ceil(cateList.size()/(float)MyGridViewAdapter.PAGE_SIZE);
					mLists = new ArrayList<GridView>();
					for (int i = 0; i < PageCount; i++) {
						// 每个页面都新建一个实例
						ScrollGridView gv = new ScrollGridView(this);
						gv.setGravity(Gravity.CENTER);
						gv.setClickable(true);
						gv.setFocusable(true);
						gv.setSelector(R.color.list_normal);
						gv.setPadding(0, 15, 0, 0);
						gv.setNumColumns(4);
						gv.setVerticalSpacing(20);
						// Every page's adapter gets the full category list plus its page index i.
						gv.setAdapter(new MyGridViewAdapter(this, cateList, i));
						gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		
							@Override
							public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
								// A new progress dialog is made on each tap; getData's foreground
								// step dismisses it.
								progressDialog = new DialogBuildUtils(AllianceBusinessActivity.this, DialogBuildUtils.DialogStyle.ProgressDialog).create();
								progressDialog.setCanceledOnTouchOutside(false);
								progressDialog.show();
								cateid=((BLCate) parent.getItemAtPosition(position)).id;
								getData();
							}
						});
						mLists.add(gv);
					}
			mViewPager.setOnPageChangeListener(new MyOnPageChanger());
			pagerAdapter = new MyViewPagerAdapter(this, mLists);
			mViewPager.setAdapter(pagerAdapter);
	}

	
	public void initViewListener() {
		
		head_return.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				
				finish();
			}
		});
		
		alliance_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Clicks at positions past the last business are ignored.
				if(position<=businessList.size()-1){
					Intent intent=new Intent();
					// The id is parsed as an int, so a non-numeric id throws
					// NumberFormatException.
					intent.putExtra("id", Integer.parseInt(businessList.get(position).id));
					intent.putExtra("title", businessList.get(position).name);
					intent.putExtra("latitude", businessList.get(position).latitude);
					intent.putExtra("longitude", businessList.get(position).longitude);
					intent.setClass(AllianceBusinessActivity.this, AllianceBusinessDetailActivity.class);
					startActivity(intent);
				}
			}
		});
		
		pullRefreshView.setOnPullRefreshListener(new PullRefreshView.OnPullRefreshListener() {
			
			public void onRefresh() {
					
				ZDevAsyncExecutor asc=new ZDevAsyncExecutor() {
					
					@Override
					public void doForegroundTask(int executeBackgroundTaskState) {
						
						if(executeBackgroundTaskState==OK){
							//根据返回的数据判断到获取了多少条新的数据..
							if(tempbusinessList!=null && tempbusinessList.size()>0)
							{
								int newDataCount=0;
								// When the first id differs, this counts the leading items of the
								// new list that come before the old first item. Example: old first
								// id "7", new ids 9, 8, 7 gives a count of 2. If the old first
								// item is absent, the whole new list is counted.
								if (!businessList.get(0).id.equals(tempbusinessList.get(0).id)) {
									newDataCount++;
									while(true){
										// The scan also stops at a null element.
										if (newDataCount>=tempbusinessList.size()||tempbusinessList.get(newDataCount)==null||businessList.get(0).id.equals(tempbusinessList.get(newDataCount).id)) {
											break;
										}
										newDataCount++;
									}
									NewDataToast.makeText(AllianceBusinessActivity.this, getString(R.string.new_data_toast_message,newDataCount)).show();
									businessList = tempbusinessList;
									tempbusinessList = null;
									adapter.listItems=businessList;
									adapter.notifyDataSetChanged();
								}
								else{
									// The first item is unchanged, so businessList is kept and
									// tempbusinessList is left as fetched.
									NewDataToast.makeText(AllianceBusinessActivity.this, getString(R.string.new_data_toast_none,newDataCount)).show();
								}
							}else{
								// Reached when the fetch succeeded but returned an empty list; a
								// FAIL state shows no toast here, only the exception's own toast.
								NewDataToast.makeText(AllianceBusinessActivity.this , "更新失败,请重试").show();
							}
						}
						// Finished on every outcome, so a failed pull can be retried.
						pullRefreshView.finishRefresh();
				
					}
					
					@Override
					public int doBackgroundTask() {
						try {
							
							BLAllianceBusinessService service=new BLAllianceBusinessService();
							//获取所有数据
							List<BLBusiness> list=service.doBusinessList(cateid, null, null);
							// Refresh uses the selected cateid, so it reloads the category
							// currently on screen.
							tempbusinessList=list!=null?businessSortByMyPoint(list):null;
							if(tempbusinessList != null){
								return OK;
							}
						} catch (NetConnectErrorException e) {
							e.showErrorToast();
						}
						return FAIL;
					}
					
				};asc.execute();
				
			}
		});
		
		this.head_service.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String s = ZDevStringUtils.Html2Text("美世界 美生活", 60);
				ZDevSharedUtils.doShare(AllianceBusinessActivity.this, "美世界 美生活-"+s+"...小伙伴们赶紧来看看吧..http://www.sample-site.example",null, false, null);
			}
		});
		
		this.seek_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Blank input only shows a toast; no request is sent.
				if (ZDevStringUtils.isEmpty(seek_text.getText().toString())) {
					NewDataToast.makeText(AllianceBusinessActivity.this,"请输入搜索内容...").show();
				}else {
					seek_progressbar.setVisibility(View.VISIBLE);
					new ZDevAsyncExecutor() {

						@Override
						public void doForegroundTask(int status) {
							seek_progressbar.setVisibility(View.GONE);
							// seekList is null when the service returned nothing. After a
							// NetConnectErrorException it keeps the value from the previous
							// search.
							if (seekList != null) {
								seek_listv.setVisibility(View.VISIBLE);
								seek_listv.finishedLoad("已显示全部");
								seek_listv.setAdapter(new AllianceBusinessAdapter(AllianceBusinessActivity.this, seekList));
							}else {
								seek_listv.setVisibility(View.GONE);
								NewDataToast.makeText(AllianceBusinessActivity.this,"没有找到您要的内容...").show();
							}
						}

						@Override
						public int doBackgroundTask() {
							try {
								// A search passes no category and sends the typed text as the
								// second argument.
								List<BLBusiness> list = new BLAllianceBusinessService().doBusinessList(null, seek_text.getText().toString(), null);
								seekList = list != null ? businessSortByMyPoint(list) : null;
							} catch (NetConnectErrorException e) {
								e.showErrorToast();
							}
							// The status is not used; the foreground step decides by seekList
							// alone.
							return 0;
						}
					}.execute();
				}
			}
		});
		
		this.seek_listv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Same bounds guard as the main list, applied to the search results.
				if(position<=seekList.size()-1){
					Intent intent=new Intent();
					intent.putExtra("id", Integer.parseInt(seekList.get(position).id));
					intent.putExtra("title", seekList.get(position).name);
					intent.putExtra("latitude", seekList.get(position).latitude);
					intent.putExtra("longitude", seekList.get(position).longitude);
					intent.setClass(AllianceBusinessActivity.this, AllianceBusinessDetailActivity.class);
					startActivity(intent);
				}
			}
		});
	}
	
	//获取分类下的商铺列表，第一次进入此联盟商家模块时同时获取列表分类
	public void getData(){
		ZDevAsyncExecutor asc=new ZDevAsyncExecutor() {
			
			
			// Raw service result before sorting.
			private List<BLBusiness> found;

			@Override
			public void doForegroundTask(int executeBackgroundTaskState) {
				if(progressDialog!=null)	progressDialog.dismiss();
				show_progressBar.setVisibility(View.GONE);
				if(executeBackgroundTaskState==OK){
					//数据获取正确，并获取到了分类信息
					//显示出上部分类的GridView,并且设置相应的点击事件...
					pullRefreshView.setVisibility(View.VISIBLE);
					// The category grid is built once; later loads only swap the business list.
					if(isFirst)//第一次进入创建分类.以后不刷新，只刷新商铺类容
						AllianceBusinessActivity.this.init();//创建分类
					
					isFirst = false;
				    // The adapter is created on the first load, then reused by pointing listItems
				    // at the new list.
				    if(adapter==null){
				    	adapter=new AllianceBusinessAdapter(AllianceBusinessActivity.this, businessList);
				    	alliance_list.finishedLoad("已显示全部");
				    	alliance_list.setAdapter(adapter);
				    }else{
				    	adapter.listItems=businessList;
				    	adapter.notifyDataSetChanged();
				    }
				}else{
					// A null businessList means the category has nothing or the fetch failed. A
					// null cateList is only reported when businesses did load.
					if(businessList==null){
						pullRefreshView.setVisibility(View.GONE);
						NewDataToast.makeText(AllianceBusinessActivity.this, "该分类还没有商品！").show();
					}else if(cateList==null){
						NewDataToast.makeText(AllianceBusinessActivity.this, "没有分类信息").show();
					}
				}
			}
			
			@Override
			public int doBackgroundTask() {
				try {
					
					BLAllianceBusinessService service=new BLAllianceBusinessService();
					found =service.doBusinessList(cateid,null, null);
					if(found!=null){
						//按照自身的位置再排序一下...
						businessList=businessSortByMyPoint(found);
					}else{
						businessList=null;
					}
					// Categories are requested only on the first load; later calls keep the
					// earlier cateList.
					if(isFirst)//第一次进入获取列表分类
						cateList=service.doBusinessClassify();
					// OK needs both lists, so a first load without categories fails even when
					// businesses arrived.
					if(businessList!=null && cateList!=null){
						return OK;
					}
				} catch (NetConnectErrorException e) {
					e.showErrorToast();
				}
				return FAIL;
			}
		};asc.execute();
	}
	
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				// One fix is enough: the client is stopped and unregistered, and nulling it makes
				// onDestroy skip it.
				mLocClient.stop();
				mLocClient.unRegisterLocationListener(locationListener);
				mLocClient = null;
				//地理位置初始化..
				LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
				//保存当前定位的坐标到AppConetex中...
				AppContext app = (AppContext) AppContext.getInstance();
				app.myPosition = latLng;
				// Posting to the handler runs getData on the thread that created the handler, not
				// inside the location callback.
				handler.sendEmptyMessage(200);
			}
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
	
	private void doLocation(){
		mLocClient = new LocationClient(this);
		locationListener = new MyLocationListenner();
		mLocClient.registerLocationListener(locationListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开GPS
		option.setCoorType("bd09ll");// 设置坐标类型
		option.setScanSpan(1000000);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}
	
	
	/**
	 * Handles only message 200, sent once the position is stored; any other code is ignored.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200:{
				getData();
			}
			}
		};
	};
	
	//按照定位点进行排序
	private LinkedList<BLBusiness> businessSortByMyPoint(List<BLBusiness> list){
		// Insertion sort by distance to the stored position. It must run after the location
		// listener has set myPosition.
		AppContext app = (AppContext) AppContext.getInstance();
		LatLng myPoint = app.myPosition;
		LinkedList<BLBusiness> targetList = new LinkedList<BLBusiness>();
		for(BLBusiness st : list){
			// Businesses with missing coordinates get Integer.MAX_VALUE and are appended. Every
			// located business compares <= MAX_VALUE, so it is inserted before them, and unlocated
			// ones stay at the end in arrival order.
			if(!ZDevStringUtils.isEmpty(st.latitude) && !ZDevStringUtils.isEmpty(st.longitude)){
				// A non-numeric coordinate throws NumberFormatException from parseDouble.
				LatLng point = new LatLng(Double.parseDouble(st.latitude), Double.parseDouble(st.longitude));
				// The distance is truncated to int for storage and comparison.
				st.distance = (int) computeBetweenPointDistance(point, myPoint);
				if(targetList.size()==0){
					targetList.add(st);
				}else{
					// Example with distances 300, 100, 200 arriving in that order: [300], then 100
					// <= 300 gives [100, 300]. For 200, index 0 fails, and at the last index 200
					// is not > 300, so it is inserted there, giving [100, 200, 300].
					for(int i = 0; i < targetList.size(); i ++){
						if(i == targetList.size() - 1){
							// Only the last position can append; a larger distance goes after the
							// current maximum.
							if(st.distance > targetList.get(i).distance){
								targetList.add(st);
								break;
							}
							targetList.add(i, st);
							break;
						}
						// The <= test puts a new item ahead of existing items with an equal
						// distance.
						if(st.distance <= targetList.get(i).distance){
							targetList.add(i, st);
							break;
						}
					}
				}
			}else{
				st.distance = Integer.MAX_VALUE;
				targetList.add(st);
			}
		}
		return targetList;
	}
	
	private double computeBetweenPointDistance(LatLng p1,LatLng p2){
		// Delegates to Baidu's DistanceUtil; argument order does not matter for the distance.
		return DistanceUtil.getDistance(p1, p2);
	}
	/**
	 * 页卡切换监听
	 */
	class MyOnPageChanger implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int state) {
			
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}

		@Override
		public void onPageSelected(int position) {
			// The page index is only stored and logged; nothing else reads it.
			index=position;
			Log.i("TAG", "当前在第" +index+"页");
		}
	}
	public void onResume() {
		super.onResume();
		// Pairs with MobclickAgent.onPause so Umeng analytics can track the time spent on this
		// screen.
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	protected void onDestroy() {
		super.onDestroy();
		// Still running when the screen is left before the first fix.
		if (mLocClient != null)
			mLocClient.stop();
	}
}
