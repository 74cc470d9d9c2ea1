/*
 * Lists the parcels the current user has sent. getData shows a progress bar, fetches the outbox in
 * the background for the user's cid, build_id and house_number, then the foreground callback hides
 * the bar and either binds the list or shows a toast. Tapping an entry that has a tracking number
 * opens OnlineBuyActivity with the courier company and number.
 */
package com.belvirix.blife.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.belvirix.blife.R;
import com.belvirix.blife.activity.OnlineBuyActivity;
import com.belvirix.blife.adapter.MyEMSAdapter;
import com.belvirix.blife.app.AppContext;
import com.belvirix.blife.bean.BLMyEMS;
import com.belvirix.blife.net.service.BLKuaidiService;
import com.umeng.analytics.MobclickAgent;
import com.lanrilor.annotation.BindID;
import com.lanrilor.app.ZDevAsyncExecutor;
import com.lanrilor.custom.view.NewDataToast;
import com.lanrilor.custom.view.ZDevListView;
import com.lanrilor.exception.NetConnectErrorException;
import com.lanrilor.fragment.ZDevFragment;
import com.lanrilor.util.ZDevStringUtils;

import java.util.List;

/**
 * 我的寄件列表
 * 
 */
public class EMSboxFragment extends ZDevFragment {
	@BindID(id = R.id.kuaidi_EMS) private ZDevListView kuaidi_EMS; // Ems快递列表
	/**
	 * Filled by the background task; the click listener reads it, so clicks only map to entries
	 * after a load succeeded.
	 */
	private List<BLMyEMS> myEmslist; 
	@BindID(id = R.id.show_progressBar) private LinearLayout show_progressBar; 
	@Override
	public int initLayoutView() {
		return R.layout.fragment_kuaidi_message;
	}

	@Override
	public void initData() {
		getData();
	}
    /**
     * 获取我的快递信息
     */
	public void getData() {
		show_progressBar.setVisibility(View.VISIBLE);
		new ZDevAsyncExecutor() {
			
			@Override
			public void doForegroundTask(int result) {
				show_progressBar.setVisibility(View.GONE);
				// Result 0 covers both a null list and a network error; both show the "no parcels
				// sent yet" toast.
				if (result == 1) {
					MyEMSAdapter emsAdapter = new MyEMSAdapter(getActivity(),
							myEmslist);
					// Marks loading as finished with the "all shown" text before the adapter is
					// attached.
					kuaidi_EMS.finishedLoad("已显示全部");
					kuaidi_EMS.setAdapter(emsAdapter);
				} else {
					NewDataToast.makeText(getActivity(),
							"您还没有寄送过快递...").show();
				}
			}
			
			@Override
			public int doBackgroundTask() {
				try {
					AppContext app = (AppContext) AppContext
							.getInstance();
					BLKuaidiService kuaidiService = new BLKuaidiService();
					myEmslist = kuaidiService.doGetMyOutbox(app.user.cid,
							app.user.build_id, app.user.house_number);
					if (myEmslist != null) {
						return 1;
					}
				} catch (NetConnectErrorException e) {
					e.showErrorToast();
				}
				return 0;
			}
		}.execute();
	}

	@Override
	public void initViewListener() {
		kuaidi_EMS.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// A position equal to the list size is one past the last entry, so that extra row
				// is ignored.
				if (arg2 != myEmslist.size()) {
					BLMyEMS myEms = myEmslist.get(arg2);
					// Entries without a tracking number cannot be tracked, so tapping them does
					// nothing.
					if (!ZDevStringUtils.isEmpty(myEms.express_number)) {
						// 跳转到查询物流页面
						Intent intent = new Intent(getActivity(),
								OnlineBuyActivity.class);
						intent.putExtra("kuaidi_name", myEms.express_company);
						// The receiving activity reads the company under kuaidi_name and the
						// tracking number under kuaidi_type.
						intent.putExtra("kuaidi_type", myEms.express_number);
						intent.putExtra("type", 7);
						startActivity(intent);
					}
				}
			}
		});
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("我的寄件列表"); 
	}
	
	@Override
	public void onPause() {
		super.onPause();
	   MobclickAgent.onPageEnd("我的寄件列表");
	}
}
