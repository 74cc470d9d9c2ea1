/*
 * Shows a paged list of community notices fetched through BLPropertyService for a community id
 * taken from the logged-in user, or 2000 when there is none. initData picks the id and calls
 * getData, which loads page 1 in the background and creates the adapter on the UI thread.
 * Pull-to-refresh and scroll paging both write into that adapter. The fields list, tempList and
 * pageList carry each background result to its foreground step, while iscount and page track
 * whether another page may exist.
 */
package com.belvirix.blife.fragment;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.belvirix.blife.R;
import com.belvirix.blife.activity.PropertyInforDetailActivity;
import com.belvirix.blife.adapter.PropertyInforAdapter;
import com.belvirix.blife.app.AppContext;
import com.belvirix.blife.bean.BLPropertyInform;
import com.belvirix.blife.net.service.BLPropertyService;
import com.umeng.analytics.MobclickAgent;
import com.lanrilor.annotation.BindID;
import com.lanrilor.app.ZDevAsyncExecutor;
import com.lanrilor.custom.view.NewDataToast;
import com.lanrilor.custom.view.PullRefreshView;
import com.lanrilor.custom.view.ZDevListView;
import com.lanrilor.exception.NetConnectErrorException;
import com.lanrilor.fragment.ZDevFragment;

import java.util.List;

/**
 * 小区通知的Fragment
 *
 */
public class PropertyInforFragment extends ZDevFragment {

	private PropertyInforAdapter adapter;
	/**
	 * True while more pages may exist; cleared once a load returns fewer than 20 items or nothing.
	 */
	boolean iscount=true;
	@BindID(id = R.id.pullRefreshView)
	private PullRefreshView pullRefreshView;
	
	@BindID(id = R.id.show_progressBar)
	private LinearLayout show_progressBar;
	
	/**
	 * The list shown by the adapter; paging appends to it and a refresh replaces it.
	 */
	private List<BLPropertyInform> list=null;
	/**
	 * Holds a refreshed page 1 until the foreground step swaps it in, then is set back to null.
	 */
	private List<BLPropertyInform> tempList=null;
	/**
	 * Holds the next fetched page until it is appended to list.
	 */
	private List<BLPropertyInform> pageList=null;
	@BindID(id = R.id.infor_list)
	private ZDevListView infor_list;
	private int cid=2000;
	/**
	 * Last page requested; page*20 equals list.size() only while every page so far came back full.
	 */
	private int page=1;
	
	@Override
	public int initLayoutView() {
		return R.layout.fragment_property_infor;
	}

	@Override
	public void initData() {
		AppContext app=(AppContext)AppContext.getInstance();
		// A cid of 0 counts as no community, so the default id is used.
		if(app.user!=null&&app.user.cid!=0){
			cid=app.user.cid;
		}else{
			cid=2000;
		}
		getData();

	}

	@Override
	public void initViewListener() {
		pullRefreshView.setOnPullRefreshListener(new PullRefreshView.OnPullRefreshListener() {

			@Override
			public void onRefresh() {

				new ZDevAsyncExecutor() {

					@Override
					public void doForegroundTask(int msgResultCode) {
						if (getActivity() == null)
							return;
						if (msgResultCode == 1) {

							if (tempList != null && tempList.size() > 0) {

								int i = 0;
								// i counts the entries at the head of tempList before the one
								// whose id equals the current first item's id. If list starts with
								// "7" and tempList is "9","8","7", i becomes 2. If list is empty,
								// all non-null entries count. If the first ids already match, i
								// stays 0 and the "no new data" toast shows.
								if (list.isEmpty() || !list.get(0).id.equals(tempList.get(0).id)) {
									i++;
									while (i < tempList.size()
											&& tempList.get(i) != null
											&& (list.isEmpty() || !list.get(0).id.equals(tempList
													.get(i).id))) {
										i++;
									}
									NewDataToast
											.makeText(
													getActivity(),
													getString(
															R.string.new_data_toast_message,
															i)).show();
									adapter.listItems = tempList;
									list = tempList;
									tempList = null;
									adapter.notifyDataSetChanged();
									// Paging is reopened and page reset only when the refreshed
									// first page is full. A shorter refresh leaves page and
									// iscount unchanged.
									if (list.size()==20) {
										infor_list.finishedOpen();
										iscount=true;
										page=1;
									}
									
									} else {
									NewDataToast
											.makeText(
													getActivity(),
													getString(
															R.string.new_data_toast_none,
															i)).show();
								}
							} else {
								NewDataToast.makeText(getActivity(),
										"更新失败,请重试").show();
							}

						}
						// Runs on failure too, so the pull indicator stops whenever the fragment
						// is still attached.
						pullRefreshView.finishRefresh();
					}

					@Override
					public int doBackgroundTask() {
						try {
							BLPropertyService propertyService = new BLPropertyService();
							// A refresh always fetches page 1.
							tempList = propertyService.doPropertyInform(cid,1);
							if (tempList != null)
								return 1;
						} catch (NetConnectErrorException e) {
							e.showErrorToast();
						}
						return 0;
					}
				}.execute();

			}
		});
		
		/*ZDevListView的setOnItemClickListener()事件*/
		infor_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Positions at or past list's size belong to the footer row.
				if (arg2<list.size()) {
					Intent intent = new Intent();
					// The bean keeps id as a string, so it is parsed here before being passed as
					// an int extra.
					intent.putExtra("id", Integer.parseInt(list.get(arg2).id));
					intent.setClass(getActivity(), PropertyInforDetailActivity.class);
					startActivity(intent);
				}
			}
		});
		
		/*infor_list的setOnScrollStateListener事件*/
		infor_list.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				int itemsLastIndex = adapter.getCount() - 1; // 数据集最后一项的索引
				// The footer adds one row after the data, so lastIndex is the footer's position.
				// Stopping with it visible starts the next load.
				int lastIndex = itemsLastIndex + 1; // 加上底部的loadMoreView项
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& visibleLastIndex == lastIndex) {	
					// Paging only continues while every page fetched held 20 items; any
					// shorter page marks the end.
					if (iscount&&list.size()==page*20) {
						// For example, after two full pages list holds 40 items with page 2, so
						// page 3 is requested.
						page++;
						new ZDevAsyncExecutor() {

							@Override
							public void doForegroundTask(int msgResultCode) {
								// A short page is still appended before paging stops. A null or
								// empty page stops paging without touching list.
								if(pageList!=null&&pageList.size()>0){
									if(pageList.size()<20){
										iscount=false;
										infor_list.finishedLoad("已显示全部");
									}
									list.addAll(pageList);
									pageList=null;
									adapter.listItems=list;
									adapter.notifyDataSetChanged();
								}else{
									iscount=false;
									infor_list.finishedLoad("已显示全部");
								}
								
							}

							@Override
							public int doBackgroundTask() {
								try {
									BLPropertyService propertyService=new BLPropertyService();
								pageList=propertyService.doPropertyInform(cid,page);
								} catch (NetConnectErrorException e) {
									e.showErrorToast();
								}
								// The result code is ignored; the foreground step decides by
								// pageList alone.
								return 0;
							}
						}.execute();
						
					} else {
						infor_list.finishedLoad("已显示全部");
					}
						
				}
			}

			private int visibleLastIndex = 0; // 最后的可视项索引

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Index of the last visible row, which counts the footer as well.
				visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
				
			}
		});

	}
	
	public void getData(){
		 new ZDevAsyncExecutor() {
			 
			 @Override
				public void doForegroundTask(int msgResultCode) {
					if (getActivity() == null)
						return;
					show_progressBar.setVisibility(View.GONE);
					
					if (msgResultCode == 1) {
						adapter=new PropertyInforAdapter(getActivity(), list);
						// Fewer than 20 items means the first page already holds everything.
						if (list.size()<20) {
							iscount=false;
							infor_list.finishedLoad("已显示全部");
						}
						infor_list.setAdapter(adapter);
					} else {
						// A failed fetch or a null result hides the list area entirely.
						pullRefreshView.setVisibility(View.GONE);
						NewDataToast.makeText(getActivity(),"暂时还没有小区通知").show();
					}
				}
			 
			@Override
			public int doBackgroundTask() {
				try {
					BLPropertyService propertyService=new BLPropertyService();
					
					Log.i("TAG", cid+".."+page);
					list = propertyService.doPropertyInform(cid,page);
					if (list != null)
						return 1;
				} catch (NetConnectErrorException e) {
					e.showErrorToast();
				}
				return 0;
			}
		}.execute();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("小区通知"); //统计页面，一定要是和MobclickAgent.onPageEnd在一个类里面，页面名称可以注意详细些
	}
	@Override
	public void onPause() {
		super.onPause();
		// Closes the page session opened in onResume under the same name.
		MobclickAgent.onPageEnd("小区通知");
	}
}
