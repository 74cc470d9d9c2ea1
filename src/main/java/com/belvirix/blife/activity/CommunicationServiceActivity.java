/*
 * Lists convenience-service businesses for one category, sorted nearest first, under a paged grid
 * of categories, with pull-to-refresh, keyword search and sharing. Startup runs in order: initData
 * starts a location request, and the first fix stores the position in AppContext and posts 200 to
 * handler, which runs getData. getData's first success also fetches categories and calls init to
 * build the grid pages. Taps, refresh and search refetch in ZDevAsyncExecutor tasks, sort with
 * businessSortByMyPoint, and store the result in shared fields for the foreground step to show.
 */
package com.belvirix.blife.activity;

import android.annotation.SuppressLint;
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
import com.belvirix.blife.adapter.ConvenientServiceAdapter;
import com.belvirix.blife.adapter.MyGridViewAdapter;
import com.belvirix.blife.adapter.MyViewPagerAdapter;
import com.belvirix.blife.app.AppContext;
import com.belvirix.blife.bean.BLBusiness;
import com.belvirix.blife.bean.BLCate;
import com.belvirix.blife.net.service.BLConvenienceService;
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
 * <p>
 * <b>功能描述 ：</b> <br /> 便民服务（列表界面）<br />
 * </p>
 * <br />
 */
public class CommunicationServiceActivity extends ZDevActivity {

	@BindID(id = R.id.head_title)
	private TextView head_title;
	@BindID(id = R.id.head_return)
	private ImageButton head_return;
	@BindID(id = R.id.head_service)
	private ImageButton head_service;

	@BindID(id = R.id.pullRefreshView)
	private PullRefreshView pullRefreshView;
	
	@BindID(id = R.id.convenient_list)
	private ZDevListView convenient_list;
	/**
	 * Created on the first successful load; later loads and refreshes swap its listItems and
	 * notify it instead of setting a new adapter.
	 */
	private ConvenientServiceAdapter adapter;
	
	@BindID(id = R.id.seek_list)
	private ZDevListView seek_listv;

	
	@BindID(id = R.id.myviewpager)
	private ViewPager mViewPager;
	/**
	 * Page the category ViewPager shows, kept by MyOnPageChanger and only written to the log.
	 */
	private int index = 0;
	private MyViewPagerAdapter pagerAdapter;
	private List<GridView> mLists;
	
	@BindID(id = R.id.line_layout)
	private LinearLayout line_layout;
	
	@BindID(id = R.id.concenient_cotent)
	private LinearLayout concenient_cotent;

	@BindID(id = R.id.show_progressBar)
	private LinearLayout show_progressBar;
	

	@BindID(id = R.id.seek_progressbar)
	private LinearLayout seek_progressbar;
	
	@BindID(id = R.id.seek_text)
	private TextView seek_text;
	
	@BindID(id = R.id.seek_btn)
	private ImageButton seek_btn;
	

	private LinkedList<BLBusiness> list = null; // 列表数据

	/**
	 * Result of a pull-to-refresh fetch; it replaces list only when its first id differs from
	 * list's first id.
	 */
	private LinkedList<BLBusiness> templist = null;
	
	private List<BLCate> cates = null; //分组数据

	private Dialog progressDialog = null;

	/**
	 * Category sent with every list fetch: it starts at 2000 and becomes the id of a tapped
	 * category, so a refresh reloads whichever category was chosen last.
	 */
	private int cateid = 2000;
	private LocationClient mLocClient;
	private MyLocationListenner locationListener;

	/**
	 * True until a getData call succeeds; while true, getData also fetches categories, so a failed
	 * first load retries both, and init builds the grid pages only once.
	 */
	private boolean isFirst = true;
	
	/**
	 * Search result, read by the search foreground step and by seek_listv's click handler.
	 */
	private List<BLBusiness> seekList = null;

	@Override
	public int initLayoutView() {
		return R.layout.activity_convenient_service;
	}

	@Override
	public void initData() {
		head_service.setVisibility(View.VISIBLE);
		// Data is not loaded here. Loading starts only after the first location fix, through
		// handler, so distance sorting has a position to use.
		doLocation();
		head_title.setText("便民服务");
	}
	
	public void init(){
		
		// The float divisor keeps the fraction so ceil can round up; for example, 10 categories
		// with a PAGE_SIZE of 8 give ceil(1.25) = 2 pages.
		int PageCount = (int) Math.ceil(cates.size() / (float) MyGridViewAdapter.PAGE_SIZE);
		
		mLists = new ArrayList<GridView>();
		for (int i = 0; i < PageCount; i++) {
			ScrollGridView gv = new ScrollGridView(this);
			gv.setGravity(Gravity.CENTER);
			gv.setClickable(true);
			gv.setFocusable(true);
			gv.setNumColumns(4);			
			gv.setSelector(R.color.list_normal);
			gv.setPadding(0, 15, 0, 0);
			gv.setVerticalSpacing(20);
			// Each page's grid gets the whole category list plus its page index i.
			gv.setAdapter(new MyGridViewAdapter(CommunicationServiceActivity.this, cates, i));
			gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
					
					// Modal progress shown until getData's foreground step dismisses it, whatever
					// the outcome.
					progressDialog = new DialogBuildUtils(CommunicationServiceActivity.this,DialogBuildUtils.DialogStyle.ProgressDialog).create();
					progressDialog.setCanceledOnTouchOutside(false);
					progressDialog.show();
					// The category id arrives as a string; parseInt throws NumberFormatException
					// if it is not numeric.
					cateid = Integer.parseInt(((BLCate) arg0.getItemAtPosition(arg2)).id);
					getData();
				} 
			});  
			mLists.add(gv);
		}
		//给ViewPager添加Adapter
		mViewPager.setOnPageChangeListener(new MyOnPageChanger());
		pagerAdapter = new MyViewPagerAdapter(this, mLists);
		mViewPager.setAdapter(pagerAdapter);
		
		
	}

	@Override
	public void initViewListener() {
		
		head_return.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		convenient_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
					// A position equal to list.size() lies past the last business and opens
					// nothing.
					if (position != list.size()) {
						Intent intent = new Intent();
						intent.setClass(CommunicationServiceActivity.this,CommunicationServiceDetailActivity.class);
						intent.putExtra("id", Integer.parseInt(list.get(position).id));
						startActivity(intent);
					}
			} 
		});
		
		pullRefreshView.setOnPullRefreshListener(new PullRefreshView.OnPullRefreshListener() {

			@Override
			public void onRefresh() {
				new ZDevAsyncExecutor() {

					@Override
					public void doForegroundTask(int status) {
						// OK is returned only when templist came back non-null.
						if (status == OK) {
							if (templist != null && templist.size() > 0) {
								int newDataCount= 0;
								// Counts leading refresh items up to the first one whose id
								// matches the current head. With list starting at id 7 and
								// templist ids 9, 8, 7, the count goes 1, then 2, and stops at
								// index 2, so the toast reports 2.
								if (!list.get(0).id
										.equals(templist.get(0).id)) {
									newDataCount++;
									while (newDataCount < templist.size()
											&& templist.get(newDataCount) != null
											&& !list.get(0).id.equals(templist.get(newDataCount).id)) {
										newDataCount++;
									}
									NewDataToast
											.makeText(
													CommunicationServiceActivity.this,
													getString(
															R.string.new_data_toast_message,
															newDataCount))
											.show();
									
									// templist is cleared after taking its place, so the next
									// refresh starts empty.
									list = templist;
                                    templist = null;
									adapter.listItems = list;
									adapter.notifyDataSetChanged();
								} else {
									NewDataToast
											.makeText(
													CommunicationServiceActivity.this,
													getString(
															R.string.new_data_toast_none,
															newDataCount))
											.show();
								}
							} else {
								NewDataToast.makeText(
										CommunicationServiceActivity.this,
										"更新失败,请重试").show();
							}
						}
						// Finished on every outcome, so a failed pull can be retried.
						pullRefreshView.finishRefresh();
					}

					@Override
					public int doBackgroundTask() {
						try {
							BLConvenienceService service = new BLConvenienceService();
							// Refresh uses the same category and second argument as getData, so it
							// compares like with like.
							List<BLBusiness> found = service.doConvenienceList(cateid, 2000, null);
							templist = found != null ? businessSortByMyPoint(found) : null;
							if (templist != null) {
								return OK;
							}
						} catch (NetConnectErrorException e) {
							e.showErrorToast();
						}
						return FAIL;
					}
				}.execute();
			}
		});
		
        /**
         * 分享 
         */
		head_service.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String s = ZDevStringUtils.Html2Text("新家园 新天地", 60);
				ZDevSharedUtils.doShare(CommunicationServiceActivity.this, "新家园 新天地-" + s + "...小伙伴们赶紧来看看吧..http://www.shop-site.example", null, false, null);
			}
		});
		
		
		/**
		 * 搜索监听 
		 */
		seek_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (ZDevStringUtils.isEmpty(seek_text.getText().toString())) {
					NewDataToast.makeText(CommunicationServiceActivity.this,"请输入搜索内容...").show();
				}else {
					seek_progressbar.setVisibility(View.VISIBLE);
					new ZDevAsyncExecutor() {

						@Override
						public void doForegroundTask(int status) {
							// Status is not checked here; the background step always returns 0, so
							// seekList alone decides what is shown.
							seek_progressbar.setVisibility(View.GONE);
							if (seekList != null) {
								seek_listv.setVisibility(View.VISIBLE);
								ConvenientServiceAdapter seekadapter = new ConvenientServiceAdapter(CommunicationServiceActivity.this, seekList);
								seek_listv.finishedLoad("已显示全部");
								seek_listv.setAdapter(seekadapter);
							}else {
								seek_listv.setVisibility(View.GONE);
								NewDataToast.makeText(CommunicationServiceActivity.this,"没有找到您要的内容...").show();
							}
						}

						@Override
						public int doBackgroundTask() {
							try {
								BLConvenienceService service = new BLConvenienceService();
								// Search passes 2000 as the category together with the typed text.
								List<BLBusiness> found = service.doConvenienceList(2000, 2000, seek_text.getText().toString());
								seekList = found != null ? businessSortByMyPoint(found) : null;
							} catch (NetConnectErrorException e) {
								e.showErrorToast();
							}
							return 0;
						}
					}.execute();
				}
			}
		});
		seek_listv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3) { 
				// As in convenient_list, a position equal to seekList.size() lies past the last
				// result.
				if(position!=seekList.size()){
					Intent intent=new Intent();
					intent.setClass(CommunicationServiceActivity.this,CommunicationServiceDetailActivity.class);
					intent.putExtra("id", Integer.parseInt(seekList.get(position).id));
					startActivity(intent);
				}
				
			}
		}); 
		
	} 

	/**
	 * 获取数据方法
	 */
	public void getData() {
		
		new ZDevAsyncExecutor() {
			private List<BLBusiness> found = null;
			@Override
			public void doForegroundTask(int status) {
				// The list area and progress bar are switched on every outcome; the failure branch
				// may hide the list again.
				pullRefreshView.setVisibility(View.VISIBLE);
				show_progressBar.setVisibility(View.GONE);
				
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				// OK means both the business list and the categories are present.
				if (status == OK) {
					
					// Grid pages are built once, on the first success, when cates has just been
					// fetched.
					if (isFirst) {
						init();
					}
					isFirst = false;
					if(adapter==null){
						adapter = new ConvenientServiceAdapter(CommunicationServiceActivity.this,list);
						convenient_list.finishedLoad("已显示全部");
						convenient_list.setAdapter(adapter);
					}else{
						adapter.listItems = list;
						adapter.notifyDataSetChanged();
					
					}
				} else {
					// A null list is reported before missing categories, so with both null only
					// the first toast shows.
					if (list == null) {
						pullRefreshView.setVisibility(View.GONE);
						NewDataToast.makeText(CommunicationServiceActivity.this,"该分类还没有商品！").show();
					} else if (cates == null) {
						NewDataToast.makeText(CommunicationServiceActivity.this,"没有分类信息").show();
					}
				}
			} 

			@Override
			public int doBackgroundTask() {
				try {
					BLConvenienceService service = new BLConvenienceService();
					found = service.doConvenienceList(cateid, 2000, null);
					if (found != null) {
						list = businessSortByMyPoint(found);
					} else {
						list = null;
					}
					// Categories are fetched only while isFirst is set; later calls reuse them.
					if (isFirst) {
						cates = service.doClassify();
					}
					if (list != null && cates!= null) {
						return OK;
					}
				} catch (NetConnectErrorException e) {
					e.showErrorToast();
				}
				return FAIL;
			}
		}.execute();
	}
	
	private void doLocation() {
		mLocClient = new LocationClient(this);
		locationListener = new MyLocationListenner();
		mLocClient.registerLocationListener(locationListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true); // 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// Interval between location requests; the listener stops the client after the first fix,
		// so in practice one fix is used.
		option.setScanSpan(1000000);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	/**
	 * 根据距离排列位置
	 */
	private LinkedList<BLBusiness> businessSortByMyPoint(
			List<BLBusiness> list) {
		// Insertion sort by distance, nearest first. For distances 300, 100, 200: [300]; 100 goes
		// in front of 300 at the last index, giving [100, 300]; 200 is not ≤ 100, then at the last
		// index is not > 300, so it goes in front of it, giving [100, 200, 300].
		AppContext app = (AppContext) AppContext.getInstance();
		LatLng myPoint = app.myPosition;
		LinkedList<BLBusiness> targetList = new LinkedList<BLBusiness>();
		for (BLBusiness st : list) {
			if (!ZDevStringUtils.isEmpty(st.latitude) && !ZDevStringUtils.isEmpty(st.longitude)) {
				LatLng point = new LatLng(Double.parseDouble(st.latitude),Double.parseDouble(st.longitude));
				// The distance is truncated to a whole number, so points that differ by less than
				// one unit can compare equal.
				st.distance = (int) computeBetweenPointDistance(point, myPoint);
				if (targetList.size() == 0) {
					targetList.add(st);
				} else {
					for (int i = 0; i < targetList.size(); i++) {
						// At the last index the item is appended only if it is strictly farther;
						// otherwise it goes just before the last item.
						if (i == targetList.size() - 1) {
							if ((st.distance > targetList.get(i).distance)) {
								targetList.add(st);
								break;
							} else {
								targetList.add(i, st);
								break;
							}
						}
						// Because of ≤, an item goes before the first equal one, so later arrivals
						// precede earlier ones at the same distance.
						if ((st.distance <= targetList.get(i).distance)) {
							targetList.add(i, st);
							break;
						}
					}
				}
			} else {
				// Businesses without coordinates get the largest int and are appended; items that
				// have distances are later inserted ahead of them, so they stay at the end in
				// arrival order.
				st.distance = Integer.MAX_VALUE;
				targetList.add(st);
			}
		}
		return targetList;
	}

	/**
	 * 计算距离
	 */
	private double computeBetweenPointDistance(LatLng p1, LatLng p2) {
		// Straight-line distance between the two points from the map library; the argument order
		// does not matter.
		return DistanceUtil.getDistance(p1, p2);

	}

	/**
	 * 监听百度获取位置信息 *
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null fix is ignored and the client keeps running until a real one arrives.
			if (location == null)
				return;
			// The client is stopped, unregistered and nulled after the first fix, so onDestroy
			// skips stopping it and no second fix restarts loading.
			mLocClient.stop();
			mLocClient.unRegisterLocationListener(locationListener);
			mLocClient = null;
			LatLng latLng = new LatLng(location.getLatitude(),
					location.getLongitude());
			AppContext app = (AppContext) AppContext.getInstance();
			app.myPosition = latLng;
			// What 200 means is defined in handler, where it starts the first data load.
			handler.sendEmptyMessage(200);

		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {

		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Umeng analytics calls are paired with onPause so each visit is timed.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Still running when the screen is left before the first fix.
		if (mLocClient != null)
			mLocClient.stop();
	}
	
	/**
	 * 进行调用网络操作
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 200) {
				getData();
			}
		}
	};

	class MyOnPageChanger implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}

		@Override
		public void onPageSelected(int arg0) {
			// Records the selected page; nothing else in this class reads index.
			index = arg0;
			Log.i("TAG", "当前在第"+index+"页");
		}

	}

}
