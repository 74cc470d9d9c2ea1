/*
 * Shows the logged-in user's header (avatar, name, phone, address) above a list of fee records
 * fetched by doGetFeeQuery. initData clears a flag on the host, which must be a
 * WuyePaymentActivity for the cast, then fills the header from AppContext's user and starts
 * getData. getData shows a progress dialog and loads feeList on a background thread; back on the
 * UI thread it either binds the list or shows a no-records toast.
 */
package com.belvirix.blife.fragment;

import android.app.Dialog;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvirix.blife.R;
import com.belvirix.blife.activity.WuyePaymentActivity;
import com.belvirix.blife.adapter.FeeAdapter;
import com.belvirix.blife.app.AppContext;
import com.belvirix.blife.bean.BLFee;
import com.belvirix.blife.net.service.BLPropertyService;
import com.umeng.analytics.MobclickAgent;
import com.lanrilor.annotation.BindID;
import com.lanrilor.app.ZDevAsyncExecutor;
import com.lanrilor.custom.view.NewDataToast;
import com.lanrilor.custom.view.ZDevListView;
import com.lanrilor.exception.NetConnectErrorException;
import com.lanrilor.fragment.ZDevFragment;
import com.lanrilor.img.ZImgLoaders;
import com.lanrilor.util.DialogBuildUtils;
import com.lanrilor.util.ZDevStringUtils;

import java.util.List;

public class PaymentDetailFragment extends ZDevFragment {

	@BindID(id = R.id.user_img)
	private ImageView user_img;

	@BindID(id = R.id.user_name)
	private TextView user_name;

	@BindID(id = R.id.user_add)
	private TextView user_add;

	@BindID(id = R.id.user_cell)
	private TextView user_cell;

	@BindID(id = R.id.fee_list)
	private ZDevListView fee_lv;
	
	private List<BLFee> feeList=null;
	private Dialog progressDialog;
   
	@Override
	public int initLayoutView() {
		return R.layout.fragment_property_costs_list;
	}
	

	@Override
	public void initData() {
		((WuyePaymentActivity)getActivity()).isExit=false;
		initInfo();
		getData();
	}

	@Override
	public void initViewListener() {

	}
	/*初始化*/
	private void initInfo() {
		// Dereferences app.user without a check, so a user must be logged in. The avatar is loaded
		// only when its string is non-empty, with a placeholder image if loading fails.
		AppContext app = (AppContext) AppContext.getInstance();
		if (!ZDevStringUtils.isEmpty(app.user.avatar)) {
			ZImgLoaders.with(getActivity()).prepare().errorLoadImg(
					R.drawable.loadingpicz).load(app.user.avatar).into(
					user_img).start();
		}
		user_name.setText(app.user.name);
		user_cell.setText("(" + app.user.tel + ")");
		String address = app.user.address;
		if (address != null && address.length() > 0) {
			// Keeps the part after the first dash: "Block7-Room 2" becomes "Room 2". With no dash,
			// indexOf gives -1, so the whole address is shown.
			String str = address.substring(address.indexOf("-") + 1,
					address.length());
			user_add.setText(str);
		}
	}

	/**
	 * The dialog is dismissed in doForegroundTask whatever the outcome. A null feeList, from an
	 * empty result or a network error, gives the no-records toast instead of a list.
	 */
	private void getData() {
		progressDialog = new DialogBuildUtils(getActivity(),
				DialogBuildUtils.DialogStyle.ProgressDialog).create();
		progressDialog.show();
		new ZDevAsyncExecutor() {

			@Override
			public void doForegroundTask(int msgId) {
				progressDialog.dismiss();
				if (feeList != null) {
					FeeAdapter adapter = new FeeAdapter(getActivity(), feeList);
					// Marks the list as fully loaded with an all-shown footer, so no further pages
					// are requested.
					fee_lv.finishedLoad("已显示全部");
					fee_lv.setAdapter(adapter);
				} else {
					NewDataToast.makeText(getActivity(), "没有您的缴费记录").show();
				}
			}

			@Override
			public int doBackgroundTask() {			
				try {
					AppContext app = (AppContext) AppContext.getInstance();
					BLPropertyService propertyService = new BLPropertyService();
					// Logs the user id used for the query under the "TAG" tag before the request.
					Log.i("TAG", app.user.id+"///");
					feeList = propertyService.doGetFeeQuery(app.user.id);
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
		MobclickAgent.onPageStart("停车缴费历史查询");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("停车缴费历史查询");
	}
}
