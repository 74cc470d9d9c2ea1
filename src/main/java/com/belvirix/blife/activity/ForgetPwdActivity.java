/*
 * Resets a password after a phone check by verification code. The code button makes a six-digit
 * code locally, remembers the number it went to, and hands both to BLUserService.sendMsg1 in a
 * ZDevAsyncExecutor task. The reset button checks its inputs in a fixed order, comparing the
 * entered code with the stored one, and only then calls doResetPwd in a second task. The fields
 * sentCode, user_cell and code carry state from the send step to the reset step and back to the
 * response handler.
 */
package com.belvirix.blife.activity;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belvirix.blife.R;
import com.belvirix.blife.bean.BLResponseCode;
import com.belvirix.blife.net.service.BLUserService;
import com.umeng.analytics.MobclickAgent;
import com.lanrilor.activity.ZDevActivity;
import com.lanrilor.annotation.BindID;
import com.lanrilor.app.ZDevAsyncExecutor;
import com.lanrilor.custom.view.NewDataToast;
import com.lanrilor.exception.NetConnectErrorException;
import com.lanrilor.util.DialogBuildUtils;
import com.lanrilor.util.ZDevStringUtils;

import java.security.SecureRandom;
import java.util.Random;

public class ForgetPwdActivity extends ZDevActivity {

	@BindID(id = R.id.head_return)
	private ImageButton head_return;
	@BindID(id = R.id.head_title)
	private TextView head_title;
	@BindID(id = R.id.register_btn)
	private ImageButton register_btn;
	@BindID(id = R.id.yanzheng_btn)
	private Button yanzheng_btn;
	@BindID(id = R.id.user_pwds)
	private EditText use_pwds;
	@BindID(id = R.id.user_pwd)
	private EditText use_pwd;
	@BindID(id = R.id.yanzheng)
	private EditText yanzheng;
	@BindID(id = R.id.user_phone)
	private EditText user_phone;
	private Dialog progressDialog;
	/**
	 * The code most recently generated by sendVerifyCode; each new send replaces it.
	 */
	private String sentCode = "";
	/**
	 * The number the code was sent to; null until the first send, so the first check fails until a
	 * code has been requested, and editing the number afterwards forces a new send.
	 */
	private String user_cell;
	/**
	 * Response to the send request, written by the background task and read by the foreground
	 * handler; it stays null if the request threw.
	 */
	private BLResponseCode code;
	@Override
	public int initLayoutView() {
		return R.layout.activity_forgetpwd;
	}

	@Override
	public void initData() {
		head_title.setText("重置密码");

	}

	@Override
	public void initViewListener() {
		head_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		register_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks stop at the first failure with a toast: number matches the one the code
				// went to, number format, password present, at least 6 characters (5 fails, 6
				// passes), confirmation equal, code equal to sentCode.
				if (user_phone.length() == 0
						|| !user_phone.getText().toString().equals(user_cell)) {
					NewDataToast.makeText(ForgetPwdActivity.this,"请输入正确的手机号码").show();
					user_phone.requestFocus();
				} else if (!ZDevStringUtils
						.validateMobileNO(user_phone.getText().toString())) {
					NewDataToast.makeText(ForgetPwdActivity.this,"请输入格式正确的手机号码.").show();
					user_phone.requestFocus();
				} else if (use_pwd.length() == 0) {
					NewDataToast.makeText(ForgetPwdActivity.this,"请输入密码").show();
					use_pwd.requestFocus();
				} else if (use_pwd.length() < 6) {
					NewDataToast.makeText(ForgetPwdActivity.this,"密码过短..请重新设置").show();
					use_pwd.requestFocus();
				} else if (!use_pwds.getText().toString()
						.equals(use_pwd.getText().toString())) {
					NewDataToast.makeText(ForgetPwdActivity.this,"密码输入不一致").show();
				} else if (!yanzheng.getText().toString().equals(sentCode)) {
					NewDataToast.makeText(ForgetPwdActivity.this,"验证码不正确").show();
				} else {
					progressDialog = new DialogBuildUtils(ForgetPwdActivity.this,
							DialogBuildUtils.DialogStyle.ProgressDialog).setMessage(
							"正在重置密码...").create();
					progressDialog.show();
					new ZDevAsyncExecutor() {

						@Override
						public void doForegroundTask(int status) {
							// The progress dialog is dismissed before either toast, on success and
							// on failure alike.
							progressDialog.dismiss();
							if (status == 1) {
								NewDataToast.makeText(ForgetPwdActivity.this,
										"密码重置成功！").show();
								finish();
							} else {
								NewDataToast.makeText(ForgetPwdActivity.this,
										"密码设置失败！").show();
							}
						}

						@Override
						public int doBackgroundTask() {
							// Returns 1 only when doResetPwd reports success; a false result or a
							// network exception both give 0.
							try {
								BLUserService service = new BLUserService();
								boolean isReset = service.doResetPwd(
										user_phone.getText().toString(),
										use_pwd.getText().toString());
								if (isReset) {
									return 1;
								}
							} catch (NetConnectErrorException e) {
								// The exception shows its own toast and then falls through to the
								// failure status.
								e.showErrorToast();
							}
							return 0;
						}
					}.execute();
				}

			}
		});
		yanzheng_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendVerifyCode();
				// Blocks repeat requests; the response handler makes the button clickable again
				// when no response arrives or the status is not OK.
				yanzheng_btn.setClickable(false);
			}
		});
	}
	
	private void sendVerifyCode() {
		if (user_phone.length()!=0) {
			user_cell = user_phone.getText().toString();
			// sentCode and code are cleared first so a new send neither appends to the old digits
			// nor reads a stale response.
			sentCode = "";
			code = null;
			Random random = new SecureRandom();
			// Six rounds of nextInt(10) each append one digit 0–9 to the string, giving for
			// example "402917"; a leading zero is kept because the digits are joined as text.
			for (int i = 0; i < 6; i++) {
				sentCode += random.nextInt(10);
			}
			new ZDevAsyncExecutor() {
				@Override
				public void doForegroundTask(int status) {
					// no response when the request failed
					if (code == null) {
						yanzheng_btn.setClickable(true);
						return;
					}
					// On OK the button is relabelled and stays unclickable; any other status shows
					// the server's info text and lets the user try again.
					if (code.status == BLResponseCode.OK) {
						NewDataToast.makeText(ForgetPwdActivity.this,"发送成功").show();
						yanzheng_btn.setText("发送成功");
					} else {
						NewDataToast.makeText(ForgetPwdActivity.this,code.info).show();
						yanzheng_btn.setClickable(true);
					}

				}
				@Override
				public int doBackgroundTask() {
					try {
						BLUserService service = new BLUserService();
						code = service.sendMsg1(user_cell, sentCode);
						
					} catch (NetConnectErrorException e) {
						e.showErrorToast();
					}
					// The return value is not inspected by the handler; the outcome travels
					// through the code field instead.
					return 0;
				}
			}.execute();
		}else {
			yanzheng_btn.setClickable(true);
			NewDataToast.makeText(ForgetPwdActivity.this,"请输入手机号码").show();
			user_phone.requestFocus();
		}
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
