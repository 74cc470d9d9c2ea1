/*
 * Drives the "me" tab, where one click listener routes every button by its view id.
 * checkIsAlreadyLogin sets the login button's text and shows either register or change-password,
 * depending on whether AppContext holds a user. It runs from initData, after a logout and when the
 * login dialog's handler receives LOGINED. Pages that need an account go through isLogin, which
 * opens the login dialog instead when nobody is logged in; after logging in, the user must tap the
 * entry again.
 */
package com.belvirix.blife.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.belvirix.blife.R;
import com.belvirix.blife.activity.ExpressSendActivity;
import com.belvirix.blife.activity.MainActivity;
import com.belvirix.blife.activity.MyIndentActivity;
import com.belvirix.blife.activity.MyInfoActivity;
import com.belvirix.blife.activity.RegisterActivity;
import com.belvirix.blife.activity.WuyePaymentActivity;
import com.belvirix.blife.app.AppContext;
import com.belvirix.blife.util.CreateDialogUtil;
import com.umeng.analytics.MobclickAgent;
import com.lanrilor.annotation.BindID;
import com.lanrilor.custom.view.NewDataToast;
import com.lanrilor.fragment.ZDevFragment;
import com.lanrilor.version.VersionManager;

/**
 * 我的 tab: login/logout, register, change password and the entries of the user's own pages.
 */
public class SettingFragment extends ZDevFragment {
	@BindID(id = R.id.setting_btn_logins) private Button setting_btn_logins;		//登录/退出登录
	@BindID(id = R.id.setting_btn_register) private Button setting_btn_register;	//注册(游客)
	@BindID(id = R.id.btn_pwd) private Button btn_pwd;								//修改密码(已登录)
	/**
	 * The buttons from here down open the user's own pages and need a login, except
	 * setting_btn_update, which checks for a new version.
	 */
	@BindID(id = R.id.setting_btn_info) private Button setting_btn_info;
	@BindID(id = R.id.setting_btn_my_order) private Button setting_btn_my_order;
	@BindID(id = R.id.setting_btn_wuye) private Button setting_btn_wuye;
	@BindID(id = R.id.setting_btn_park) private Button setting_btn_park;
	@BindID(id = R.id.setting_btn_send) private Button setting_btn_send;
	@BindID(id = R.id.setting_btn_update) private Button setting_btn_update;

	/**
	 * Receives the result of the login dialog; LOGINED (2000) switches the tab to the logged-in
	 * state.
	 */
	private Handler loginHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == CreateDialogUtil.LOGINED) {
				checkIsAlreadyLogin();
			}
		};
	};

	@Override
	public int initLayoutView() {
		return R.layout.fragment_setting;
	}

	@Override
	public void initData() {
		checkIsAlreadyLogin();
	}

	/**
	 * Shows the entries for the current state: a guest gets 登录 and 注册, a user 退出登录 and 修改密码.
	 */
	public void checkIsAlreadyLogin() {
		AppContext app = (AppContext) AppContext.getInstance();
		if (app.user != null) {
			setting_btn_logins.setText("退出登录");
			setting_btn_register.setVisibility(View.GONE);
			btn_pwd.setVisibility(View.VISIBLE);
		} else {
			setting_btn_logins.setText("登录");
			setting_btn_register.setVisibility(View.VISIBLE);
			btn_pwd.setVisibility(View.GONE);
		}
	}

	/**
	 * True when a user is logged in; otherwise opens the login dialog and returns false.
	 */
	private boolean isLogin() {
		if (((AppContext) AppContext.getInstance()).user != null) {
			return true;
		}
		// On success loginHandler only refreshes this tab; the page that asked for the login is
		// not opened automatically.
		new CreateDialogUtil(getActivity(), loginHandler).userLoginDialog();
		return false;
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.setting_btn_logins:
				// This one button both logs in and logs out: a guest gets the login dialog from
				// isLogin, while a logged-in user is logged out and the buttons return to the
				// guest state.
				if (isLogin()) {
					((AppContext) AppContext.getInstance()).logout();
					NewDataToast.makeText(getActivity(), "已退出登录").show();
					checkIsAlreadyLogin();
				}
				break;
			case R.id.setting_btn_register:
				startActivity(new Intent(getActivity(), RegisterActivity.class));
				break;
			case R.id.btn_pwd:
				// This button can be tapped only while it is visible, that is, while a user is
				// logged in. No handler is passed, so nothing here reacts to the outcome.
				new CreateDialogUtil(getActivity(), null).userRevise();
				break;
			case R.id.setting_btn_info:
				if (isLogin()) {
					startActivity(new Intent(getActivity(), MyInfoActivity.class));
				}
				break;
			case R.id.setting_btn_my_order:
				if (isLogin()) {
					startActivity(new Intent(getActivity(), MyIndentActivity.class));
				}
				break;
			case R.id.setting_btn_wuye:
				if (isLogin()) {
					startActivity(new Intent(getActivity(), WuyePaymentActivity.class));
				}
				break;
			case R.id.setting_btn_park:
				if (isLogin()) {
					// isOpen=1 opens the parking fee page.
					Intent intent = new Intent(getActivity(), WuyePaymentActivity.class);
					intent.putExtra("isOpen", 1);
					startActivity(intent);
				}
				break;
			case R.id.setting_btn_send:
				if (isLogin()) {
					// isOpen=1 opens the list of sent parcels; remind fills the header as from
					// the steward tab.
					Intent intent = new Intent(getActivity(), ExpressSendActivity.class);
					intent.putExtra("isOpen", 1);
					// The cast assumes the host activity is MainActivity; remind is read from it
					// at the moment of the click.
					intent.putExtra("remind", ((MainActivity) getActivity()).remind);
					startActivity(intent);
				}
				break;
			case R.id.setting_btn_update:
				// The version check needs no login, so guests can run it too.
				VersionManager.with(getActivity()).checkVersion(
						"http://app.example/api/getVersion?APPKey=YOUR_APP_KEY&phone=Android", true);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void initViewListener() {
		// Every button shares clickListener, and a button not registered here does nothing when
		// tapped.
		setting_btn_logins.setOnClickListener(clickListener);
		setting_btn_register.setOnClickListener(clickListener);
		btn_pwd.setOnClickListener(clickListener);
		setting_btn_info.setOnClickListener(clickListener);
		setting_btn_my_order.setOnClickListener(clickListener);
		setting_btn_wuye.setOnClickListener(clickListener);
		setting_btn_park.setOnClickListener(clickListener);
		setting_btn_send.setOnClickListener(clickListener);
		setting_btn_update.setOnClickListener(clickListener);
	}

	@Override
	public void onResume() {
		super.onResume();
		// MobclickAgent pairs this start with the onPageEnd in onPause by the page name, so both
		// must use the same name.
		MobclickAgent.onPageStart("我的");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("我的");
	}
}
