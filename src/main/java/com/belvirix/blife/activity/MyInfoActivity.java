/*
 * Lets the logged-in user edit the profile held on the shared AppContext user object and send it
 * to the server. initData copies name, nickname, email and card_id into the edit fields. onResume
 * refreshes the address text from the same object, which the area chooser opened from the address
 * row can change. save writes the edits back onto that object, shows a progress dialog and sends
 * the object through BLUserService on a background task. On success it stores the object with
 * loginInfo, sets result 1000 and closes.
 */
package com.belvirix.blife.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belvirix.blife.R;
import com.belvirix.blife.app.AppContext;
import com.belvirix.blife.net.service.BLUserService;
import com.umeng.analytics.MobclickAgent;
import com.lanrilor.activity.ZDevActivity;
import com.lanrilor.annotation.BindID;
import com.lanrilor.app.ZDevAsyncExecutor;
import com.lanrilor.custom.view.NewDataToast;
import com.lanrilor.exception.NetConnectErrorException;
import com.lanrilor.util.DialogBuildUtils;

/**
 * 个人资料: edits the logged-in user's name, nickname, email and ID card number (card_id); the
 * address is chosen in ChooseAreaCheckActivity. A successful save returns result 1000.
 */
public class MyInfoActivity extends ZDevActivity {
	@BindID(id = R.id.head_return)
	private ImageButton head_return;
	@BindID(id = R.id.head_title)
	private TextView head_title;
	@BindID(id = R.id.myinfo_name_edit)
	private EditText myinfo_name_edit;
	@BindID(id = R.id.myinfo_nickname_edit)
	private EditText myinfo_nickname_edit;
	@BindID(id = R.id.myinfo_email_edit)
	private EditText myinfo_email_edit;
	@BindID(id = R.id.myinfo_id_edit)
	private EditText myinfo_id_edit;			//身份证号
	@BindID(id = R.id.myinfo_address_tv)
	private TextView myinfo_address_tv;
	@BindID(id = R.id.myinfo_save_btn)
	private Button myinfo_save_btn;
	/**
	 * A new dialog is made on each save, and the foreground step dismisses it on success and on
	 * failure alike.
	 */
	private Dialog progressDialog;

	@Override
	public int initLayoutView() {
		return R.layout.activity_myinformation;
	}

	@Override
	public void initData() {
		head_title.setText("个人资料");
		// app.user is read without a null check, so this screen is opened only for a logged-in
		// user; SettingFragment checks isLogin first, and RepairsFragment opens it only when a
		// user exists.
		AppContext app = (AppContext) AppContext.getInstance();
		myinfo_name_edit.setText(app.user.name);
		myinfo_nickname_edit.setText(app.user.nickname);
		myinfo_email_edit.setText(app.user.email);
		myinfo_id_edit.setText(app.user.card_id);
	}

	@Override
	public void initViewListener() {
		head_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		myinfo_address_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MyInfoActivity.this, ChooseAreaCheckActivity.class));
			}
		});
		myinfo_save_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	private void save() {
		final AppContext app = (AppContext) AppContext.getInstance();
		// The fields are written onto the shared user before the request and stay there whether or
		// not the server accepts them. The address is not read from the form because it already
		// lives on that object.
		app.user.name = myinfo_name_edit.getText().toString();
		app.user.nickname = myinfo_nickname_edit.getText().toString();
		app.user.email = myinfo_email_edit.getText().toString();
		app.user.card_id = myinfo_id_edit.getText().toString();
		progressDialog = new DialogBuildUtils(this, DialogBuildUtils.DialogStyle.ProgressDialog).setMessage("正在保存...").create();
		// Touches outside the dialog do not close it while the request runs.
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
		new ZDevAsyncExecutor() {
			@Override
			public void doForegroundTask(int result) {
				progressDialog.dismiss();
				if (result == OK) {
					// Saved locally too, so the profile (and an address chosen meanwhile)
					// survives a restart.
					app.loginInfo(app.user);
					NewDataToast.makeText(MyInfoActivity.this, "保存成功").show();
					// 1000 is the result code handed back to a caller that used
					// startActivityForResult, as RepairsFragment does with request code 1.
					setResult(1000);
					finish();
				} else {
					NewDataToast.makeText(MyInfoActivity.this, "保存失败,请重试...").show();
				}
			}

			@Override
			public int doBackgroundTask() {
				try {
					// doModify returning false and a network error both end in FAIL; the network
					// error also shows the exception's own toast first.
					if (new BLUserService().doModify(app.user)) {
						return OK;
					}
				} catch (NetConnectErrorException e) {
					e.showErrorToast();
				}
				return FAIL;
			}
		}.execute();
	}

	/**
	 * The address is shown again on every resume, so a choice saved in ChooseAreaActivity appears
	 * on return.
	 */
	@Override
	public void onResume() {
		super.onResume();
		myinfo_address_tv.setText(((AppContext) AppContext.getInstance()).user.address);
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
