/*
 * Shows the logged-in user's orders in a list. initData starts getData, which shows a progress
 * dialog and fetches the orders for the user's id on a background thread. Back on the UI thread it
 * either sets a new adapter or shows a no-orders toast.
 */
package com.belvirix.blife.activity;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.belvirix.blife.R;
import com.belvirix.blife.adapter.MyIndentAdapter;
import com.belvirix.blife.app.AppContext;
import com.belvirix.blife.bean.BLIndent;
import com.belvirix.blife.net.service.BLMyIndentService;
import com.umeng.analytics.MobclickAgent;
import com.lanrilor.activity.ZDevActivity;
import com.lanrilor.annotation.BindID;
import com.lanrilor.app.ZDevAsyncExecutor;
import com.lanrilor.custom.view.NewDataToast;
import com.lanrilor.exception.NetConnectErrorException;
import com.lanrilor.util.DialogBuildUtils;

import java.util.List;

/**
 * 描述：我的订单
 */
public class MyIndentActivity extends ZDevActivity {

	@BindID(id = R.id.head_title)
	private TextView head_title;

	@BindID(id = R.id.head_return)
	private ImageButton head_return;

	@BindID(id = R.id.expandableListView)
	private ListView expandableListView;

	private Dialog progressDialog;
	private List<BLIndent> contentlist;
	private MyIndentAdapter adapter = null;

	public int initLayoutView() {
		return R.layout.activity_myindent;
	}

	public void initData() {
		head_title.setText("我的订单");
		getData();
	}

	private void getData() {
		progressDialog = new DialogBuildUtils(this,
				DialogBuildUtils.DialogStyle.ProgressDialog).create();
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
		new ZDevAsyncExecutor() {
			public void doForegroundTask(int result) {
				progressDialog.dismiss();
				// An empty but non-null list still gets an adapter and no toast; only a null list,
				// returned by the service or left after a network error, shows the toast.
				if (contentlist != null) {
					adapter = new MyIndentAdapter(MyIndentActivity.this,
							contentlist);
					expandableListView.setAdapter(adapter);
				} else {
					NewDataToast.makeText(MyIndentActivity.this, "您还没有订单！")
							.show();
				}
			}

			public int doBackgroundTask() {
				try {
					AppContext app = (AppContext) AppContext.getInstance();
					BLMyIndentService indentService = new BLMyIndentService();
					// The user id is sent as a string, and app.user is expected to be set at this
					// point.
					contentlist = indentService.getMyOrderList(app.user.id + "");
				} catch (NetConnectErrorException e) {
					e.showErrorToast();
				}
				// The result is always 0 and is never read; doForegroundTask decides by whether
				// contentlist was set.
				return 0;
			}
		}.execute();
	}

	public void initViewListener() {
		head_return.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				MyIndentActivity.this.finish();
			}
		});
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
