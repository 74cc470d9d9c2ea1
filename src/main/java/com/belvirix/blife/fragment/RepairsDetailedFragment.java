/*
 * Shows the logged-in user's repair orders. initData needs a user with residence details. Without
 * a user it opens a login dialog whose handler calls getData on success. Without a building id or
 * house number it offers the profile screen or closes the host activity. Otherwise it loads at
 * once. getData and pull-to-refresh both fetch the whole order list into details, then create the
 * adapter or swap its items. Tapping an order opens either a comment screen or an acceptance
 * screen, depending on its status.
 */
package com.belvirix.blife.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.belvirix.blife.R;
import com.belvirix.blife.activity.MyInfoActivity;
import com.belvirix.blife.activity.RepairsAcceptanceActivity;
import com.belvirix.blife.activity.RepairsCommentActivity;
import com.belvirix.blife.adapter.RepairsDetailedAdapter;
import com.belvirix.blife.app.AppContext;
import com.belvirix.blife.bean.BLBaoXiuDan;
import com.belvirix.blife.net.service.BLPropertyService;
import com.belvirix.blife.util.CreateDialogUtil;
import com.umeng.analytics.MobclickAgent;
import com.lanrilor.annotation.BindID;
import com.lanrilor.app.ZDevAsyncExecutor;
import com.lanrilor.custom.view.NewDataToast;
import com.lanrilor.custom.view.PullRefreshView;
import com.lanrilor.custom.view.ZDevListView;
import com.lanrilor.exception.NetConnectErrorException;
import com.lanrilor.fragment.ZDevFragment;
import com.lanrilor.util.DialogBuildUtils;

import java.util.List;

/**
 * 我的报修单的Fragment
 */
public class RepairsDetailedFragment extends ZDevFragment{
	private RepairsDetailedAdapter adapter;

	@BindID(id = R.id.rd_pullRefreshView)
	private PullRefreshView rd_pullRefreshView;
	@BindID(id = R.id.rd_my_repairs_list)
	private ZDevListView rd_my_repairs_list;
	/**
	 * Written by each background fetch and read by its foreground step.
	 */
	private List<BLBaoXiuDan> details;
	/**
	 * Receives the login dialog's result; only a LOGINED message starts loading.
	 */
	private Handler loginHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == CreateDialogUtil.LOGINED) {
				getData();
			}
		};
	};

	@Override
	public int initLayoutView() {
		return R.layout.fragment_my_repairs;
	}

	@Override
	public void initData() {
		AppContext app = (AppContext) AppContext.getInstance();
		if (app.user != null) {
			// A build_id of 0 or a null or empty house number counts as having no residence, so
			// ordering a repair is refused.
			if (app.user.build_id == 0 || app.user.house_number == null || "".equals(app.user.house_number)) {
				new AlertDialog.Builder(getActivity())
						.setTitle("提示:")
						.setMessage("你还没有入住信息，无法报修,请先完善个人资料")
						.setPositiveButton("去完善",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										// Opens the profile screen with request code 1 so the user
										// can add residence details.
										startActivityForResult((new Intent(
												getActivity(),
												MyInfoActivity.class)), 1);
									}
								})
						.setNegativeButton("取消报修",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Declining closes the host activity rather than leaving
										// an empty list.
										getActivity().finish();
									}
								}).create().show();
			} else {
				getData();
			}
		} else {
			// 未登录
			CreateDialogUtil diaUtil = new CreateDialogUtil(
					getActivity(), loginHandler);
			diaUtil.userLoginDialog();
		}
	}

	/**
	 * 加载并显示当前用户的报修单列表
	 */
	private void getData(){
		// A modal progress dialog that a touch outside cannot close; only the foreground step
		// dismisses it.
		final Dialog progressDialog = new DialogBuildUtils(getActivity(), DialogBuildUtils.DialogStyle.ProgressDialog).create();
	    progressDialog.setCanceledOnTouchOutside(false);
	    progressDialog.show();
		new ZDevAsyncExecutor() {

			@Override
			public void doForegroundTask(int msgResultCode) {
				// The screen was left meanwhile: its dialog went with it.
				if (getActivity() == null)
					return;
				progressDialog.dismiss();
				if (msgResultCode == 1) {
					if (details.size() == 0) {
						NewDataToast.makeText(getActivity(), "您还没有报修单").show();
					} else {
						// The first non-empty load creates and attaches the adapter; later loads
						// reuse it and refresh its items.
						if (adapter==null) {
							adapter = new RepairsDetailedAdapter(getActivity(), details);
							rd_my_repairs_list.setAdapter(adapter);
						} else {
							adapter.listItems=details;
							adapter.notifyDataSetChanged();
						}
						// One call returns every order, so the footer is always marked complete.
						rd_my_repairs_list.finishedLoad("已显示全部");
						
						// The pull-to-refresh area is made visible only once orders are present.
						rd_pullRefreshView.setVisibility(View.VISIBLE);
					}
				} else {
					// A failed or null fetch shows the same message as an empty list.
					NewDataToast.makeText(getActivity(), "您还没有报修单").show();
				}
			}

			@Override
			public int doBackgroundTask() {
				try {
					AppContext app=(AppContext)AppContext.getInstance();
					BLPropertyService propertyService = new BLPropertyService();
					// Uses app.user.id; getData is reached only after a user exists or a login
					// succeeds.
					details= propertyService.doGetBaoxiuList(app.user.id);
					if (details != null)
						return 1;
				} catch (NetConnectErrorException e) {
					e.showErrorToast();
				}
				return 0;
			}
		}.execute();
	}
	
	@Override
	public void initViewListener() {
		
		rd_pullRefreshView.setOnPullRefreshListener(new PullRefreshView.OnPullRefreshListener() {

			@Override
			public void onRefresh() {
				new ZDevAsyncExecutor() {
					@Override
					public void doForegroundTask(int msgResultCode) {
						if (getActivity() == null)
							return;
						// The refresh indicator is stopped before the result is checked, so it
						// stops on failure too.
						rd_pullRefreshView.finishRefresh();
						if (msgResultCode == 1) {
							// An empty refresh result only shows a toast and leaves the previously
							// shown orders in place.
							if (details.size()==0) {
								NewDataToast.makeText(getActivity(), "您还没有报修单").show();
							}else{
								if (adapter==null) {
									adapter = new RepairsDetailedAdapter(getActivity(), details);
									rd_my_repairs_list.setAdapter(adapter);
								} else {
									adapter.listItems=details;
									adapter.notifyDataSetChanged();
								}
								rd_my_repairs_list.finishedLoad("已显示全部");
								
							}
						}else {
							NewDataToast.makeText(getActivity(), "您还没有报修单").show();
						}
					}
					
					@Override
					public int doBackgroundTask() {
						try {
							AppContext app=(AppContext)AppContext.getInstance();
							BLPropertyService propertyService = new BLPropertyService();
							details= propertyService.doGetBaoxiuList(app.user.id);
							if (details != null)
								return 1;
						} catch (NetConnectErrorException e) {
							e.showErrorToast();
						}
						return 0;
					}
				}.execute();

			}
		});
	
		rd_my_repairs_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The position equal to the shown list's size is the footer row and opens nothing.
				if(arg2!=adapter.listItems.size()){
					BLBaoXiuDan baoxiu = adapter.listItems.get(arg2);
					// Finished orders pass the whole bean to the comment screen. All other
					// statuses pass only order_no to the acceptance screen.
					if ("维修完成".equals(baoxiu.status)) {
						Intent intent = new Intent(getActivity(),
								RepairsCommentActivity.class);
						intent.putExtra("BLBaoXiuDan", baoxiu);
						startActivity(intent);
					} else {
						Intent intent = new Intent(getActivity(),
								RepairsAcceptanceActivity.class);
						intent.putExtra("order_no", baoxiu.order_no);
						startActivity(intent);
					}

				}
			}
		});

	}
	

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("我的报修单"); //统计页面，一定要是和MobclickAgent.onPageEnd在一个类里面，页面名称可以注意详细些
	}
	@Override
	public void onPause() {
		super.onPause();
		// Ends the page session started in onResume under the same name.
		MobclickAgent.onPageEnd("我的报修单");
	}
}
