/*
 * Shows property activities fetched from BLPropertyService for the user's cid, in pages the code
 * treats as 20 items long. initData picks the cid and calls getData, which loads page 1 and
 * installs the adapter. Pull-to-refresh reloads page 1 into tempList and swaps it in, while
 * scrolling to the footer fetches the next page into pageList and appends it. All three paths
 * share list (what the adapter shows), page (pages loaded) and iscount, which stops paging once a
 * short or empty page arrives.
 */
package com.belvirix.blife.fragment;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.belvirix.blife.R;
import com.belvirix.blife.activity.ActivityDetailActivity;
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
 * 物业活动
 * 
 */
public class PropertyActivityFragment extends ZDevFragment {

	@BindID(id = R.id.pullRefreshView)
	private PullRefreshView pullRefreshView;
	@BindID(id = R.id.show_progressBar)
	private LinearLayout show_progressBar;
	@BindID(id = R.id.activity_list)
	private ZDevListView activity_list;

	private PropertyInforAdapter adapter;

	/**
	 * Updated by onScroll to the index of the last visible row, footer included;
	 * onScrollStateChanged compares it with the adapter count.
	 */
	private int visibleLastIndex = 0; // 最后的可视项索引

	private List<BLPropertyInform> pageList = null;

	private List<BLPropertyInform> list = null; // 进入显示的数据
	private List<BLPropertyInform> tempList = null; // 更新后的数据
	private int page = 1; // 当前页码为1
	private int cid;
	/**
	 * Set false when a page returns fewer than 20 items; a refresh that returns exactly 20 sets it
	 * true again.
	 */
	private boolean iscount = true; // 判断是否需要加载

	@Override
	public int initLayoutView() {
		return R.layout.fragment_property_activity;
	}

	@Override
	public void initData() {
		AppContext app = (AppContext) AppContext.getInstance();
		// Uses the logged-in user's cid when it is nonzero, otherwise the fixed value 2000.
		if (app.user != null && app.user.cid != 0) {
			cid = app.user.cid;
		} else {
			cid = 2000;
		}
		getData();
	}

	@Override
	public void initViewListener() {
		// 下拉刷新
		pullRefreshView.setOnPullRefreshListener(new PullRefreshView.OnPullRefreshListener() {
			@Override
			public void onRefresh() {
				new ZDevAsyncExecutor() {

					@Override
					public void doForegroundTask(int result) {
						// The fragment may be detached by the time the request returns, so UI work
						// is skipped when getActivity() is null.
						if (getActivity() == null)
							return;
						if (result == 1) {
							int size = 0;
							if (tempList != null && tempList.size() > 0) {
								// Counts the leading new items in tempList, stopping at the item
								// whose id equals the current first item of list. Example:
								// tempList ids 9,8,7,6 and list starting with 7 gives size 2. If
								// tempList's first item already matches, nothing is swapped and
								// the "none" toast shows.
								if (tempList.get(size) != null && (list.isEmpty() || !list.get(0).id.equals(tempList.get(0).id))) {
									size++;
									// 统计新数据条数,直到遇到原列表的第一条
									while (size < tempList.size() && tempList.get(size) != null && (list.isEmpty() || !list.get(0).id.equals(tempList.get(size).id))) {
										size++;
									}
									NewDataToast.makeText(getActivity(), getString(R.string.new_data_toast_message, size)).show();
									list = tempList;
									adapter.listItems = tempList;
									adapter.notifyDataSetChanged();
									tempList = null;
									// After a refresh only page 1 is held, so a full page of 20
									// reopens the footer and restarts paging from page 1.
									if (list.size() == 20) {
										activity_list.finishedOpen();
										iscount = true;
										page = 1;
									}
								} else {
									NewDataToast.makeText(getActivity(), getString(R.string.new_data_toast_none, size)).show();
								}
							} else {
								NewDataToast.makeText(getActivity(), "更新失败,请重试").show();
							}
						}
						// Runs on every outcome, including failure, so the pull header is always
						// released.
						pullRefreshView.finishRefresh();
					}

					@Override
					public int doBackgroundTask() {
						try {
							BLPropertyService propertyService = new BLPropertyService();
							// Refresh always asks for page 1; 1 is returned only when a list came
							// back, and the exception path returns 0.
							tempList = propertyService.doPropertyActivity(cid, 1);
							if (tempList != null) {
								return 1;
							} else {
								return 0;
							}
						} catch (NetConnectErrorException e) {
							e.showErrorToast();
						}
						return 0;
					}
				}.execute();
			}
		});
		// 点击某个item
		activity_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The footer row's position is one past the end of list, so this check stops a tap
				// on it from indexing list.
				if (position < list.size()) {
					Log.i("TAG",list.get(position).id+"asd");
					Intent intent = new Intent();
					// The item id is held as a string and parsed to an int for the detail screen's
					// "id" extra.
					intent.putExtra("id", Integer.parseInt(list.get(position).id));
					intent.setClass(PropertyActivityFragment.this.getActivity(), ActivityDetailActivity.class);
					startActivity(intent);
				}
			}
		});

		// 设置滚动条事件
		activity_list.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				int itemsLastIndex = adapter.getCount() - 1; // 数据集最后一项的索引
				// The footer sits one past the last data item, so lastIndex equals
				// adapter.getCount(). For example, with 20 items the footer is index 20, and
				// loading starts when it is the last visible row as scrolling stops.
				int lastIndex = itemsLastIndex + 1; // 加上底部的loadMoreView项
				// 判断空闲时
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == lastIndex) {
					// 如果未到最后一页并且当前链表大小为已加载页数的20倍就自动加载
					if (iscount && list.size() == page * 20) {
						page++;
						new ZDevAsyncExecutor() {

							@Override
							public void doForegroundTask(int result) {
								// 当获取请求到了数据时
								if (pageList != null && pageList.size() > 0) {
									// 判断是否读取到最后一页
									if (pageList.size() < 20) {
										iscount = false;
										activity_list.finishedLoad("已显示全部");
									}
									list.addAll(pageList);
									// 将pageList置空
									pageList = null;
									adapter.listItems = list;
									adapter.notifyDataSetChanged();
								} else {// 到最后一页时则将iscount置flase
									iscount = false;
									activity_list.finishedLoad("已显示全部");
								}
							}

							@Override
							public int doBackgroundTask() {
								try {
									BLPropertyService propertyService = new BLPropertyService();
									pageList = propertyService.doPropertyActivity(cid, page);
								} catch (NetConnectErrorException e) {
									e.showErrorToast();
								}
								// Always returns 0; the foreground step checks pageList itself
								// rather than the result.
								return 0;
							}
						}.execute();
					} else {
						activity_list.finishedLoad("已显示全部");
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
			}
		});
	}

	/**
	 * 获取数据
	 */
	private void getData() {
		new ZDevAsyncExecutor() {

			@Override
			public void doForegroundTask(int result) {
				if (getActivity() == null)
					return;
				show_progressBar.setVisibility(View.GONE);
				if (result == 1) {
					// The adapter is created here, with the first loaded list as its items.
					adapter = new PropertyInforAdapter(getActivity(), list);
					if (list.size() < 20) {
						activity_list.finishedLoad("已显示全部");
						iscount = false;
					}
					activity_list.setAdapter(adapter);
				} else {
					// With no list returned, the pull view is hidden and a toast says there are no
					// activities yet.
					pullRefreshView.setVisibility(View.GONE);
					NewDataToast.makeText(getActivity(), "暂时还没有活动信息").show();
				}
			}

			@Override
			public int doBackgroundTask() {
				try {
					BLPropertyService propertyService = new BLPropertyService();
					list = propertyService.doPropertyActivity(cid, page);

					if (list != null) {
						return 1;
					} else {
						return 0;
					}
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
		// Page start and end are reported to MobclickAgent under the same label so the two calls
		// pair up.
		MobclickAgent.onPageStart("小区活动");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("小区活动");
	}
}
