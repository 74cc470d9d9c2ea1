/*
 * Shows the app's login and change-password dialogs and runs their requests off the UI thread.
 * Login runs on a plain thread that reports back through netHandler (201 success, 404 failure) and
 * netErrorHandler (network error). The password change uses ZDevAsyncExecutor instead. Both flows
 * share the dialog and progressDialog fields. The caller's optional handler gets 1000 on cancel
 * and LOGINED after a successful login.
 */
package com.belvirix.blife.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belvirix.blife.R;
import com.belvirix.blife.activity.ForgetPwdActivity;
import com.belvirix.blife.activity.RegisterActivity;
import com.belvirix.blife.app.AppContext;
import com.belvirix.blife.bean.BLUser;
import com.belvirix.blife.net.service.BLUserService;
import com.tencent.android.tpush.XGPushManager;
import com.lanrilor.app.ZDevAsyncExecutor;
import com.lanrilor.custom.view.NewDataToast;
import com.lanrilor.exception.NetConnectErrorException;
import com.lanrilor.util.DialogBuildUtils;

public class CreateDialogUtil {
	public Context context;
	/**
	 * Holds whichever dialog userLoginDialog or userRevise showed last. Listeners and handlers
	 * dismiss through this field, so after calling both on one instance, the earlier dialog's
	 * buttons act on the later dialog.
	 */
	public AlertDialog dialog;
	/**
	 * Replaced on every submit and shown before the background work starts, so it is already set
	 * when netHandler or netErrorHandler dismisses it.
	 */
	public Dialog progressDialog;
	/**
	 * Message code sent to the caller's handler once login has succeeded and the push tag is set.
	 */
	public static final int LOGINED = 2000;
	/**
	 * Caller-supplied handler; may be null, in which case cancel and login-success notifications
	 * are skipped.
	 */
	public Handler handler;
	public boolean isRegistWin = false;

	public CreateDialogUtil(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	public static View createView(Context context, int resource) {
		View view = LayoutInflater.from(context).inflate(resource, null);
		return view;
	}

	/**
	 * The first builder.create() result is discarded; the returned dialog is a separate one made
	 * and already shown by builder.show().
	 */
	public static AlertDialog createDialog(Context context, int resource) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(CreateDialogUtil.createView(context, resource));
		builder.setInverseBackgroundForced(true);
		builder.create();
		return builder.show();
	}

	@SuppressWarnings("deprecation")
	public void userLoginDialog() {
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_user_login, null);
		final EditText et_user_name = (EditText) view
				.findViewById(R.id.et_user_name);
		final EditText et_user_password = (EditText) view
				.findViewById(R.id.et_password);
		final Button btn_login = (Button) view.findViewById(R.id.btn_login);
		Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
		Button btn_user_regist = (Button) view
				.findViewById(R.id.btn_user_regist);
		TextView forget_pwd = (TextView) view.findViewById(R.id.forget_pwd);

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(view);
		builder.setInverseBackgroundForced(true);
		dialog = builder.create();
		dialog.show();
		btn_login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final String userName = et_user_name.getText().toString();
				final String userPassword = et_user_password.getText()
						.toString();
				// Only exact empty strings are rejected, so input made only of spaces still
				// reaches doLogin.
				if (!userName.equals("") && !userPassword.equals("")) {
					progressDialog = new DialogBuildUtils(context,
							DialogBuildUtils.DialogStyle.ProgressDialog).setMessage("正在登录...")
							.create();
					progressDialog.show();
					// The login request runs off the UI thread. Results come back through
					// netHandler and netErrorHandler, which post to the thread that created this
					// object.
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								BLUserService service = new BLUserService();
								BLUser user = service.doLogin(userName,
										userPassword);
								// A null user, or one whose status is not 1, maps to 404 (login
								// failed). A user with status 1 is stored in AppContext before 201
								// is sent, so netHandler can read app.user.
								if (user == null || user.status != 1) {
									netHandler.sendEmptyMessage(404);
								} else if (user.status == 1) {// 成功登入
									AppContext app = (AppContext) AppContext
											.getInstance();
									app.loginInfo(user);
									netHandler.sendEmptyMessage(201);
								}
							} catch (NetConnectErrorException e) {
								e.showErrorToast();
								// Network errors go to netErrorHandler, which closes the progress
								// dialog if it is showing.
								netErrorHandler.sendEmptyMessage(90001);
							}
						}
					}).start();
				} else
					Toast.makeText(context, "账号或密码不能为空！", Toast.LENGTH_LONG)
							.show();
			}
		});
		// Opens password recovery while leaving the login dialog on screen, unlike the register
		// button.
		forget_pwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				context.startActivity(new Intent(context,
						ForgetPwdActivity.class));
			}
		});
		btn_user_regist.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The login dialog is closed before RegisterActivity starts, so returning from
				// registration does not show it again.
				dialog.dismiss();
				Intent intent = new Intent();
				intent.setClass(context, RegisterActivity.class);
				context.startActivity(intent);
			}
		});
		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The caller hears 1000 before the dialog closes, so it can tell a user cancel
				// apart from LOGINED.
				if (handler != null) {
					handler.sendEmptyMessage(1000);
				}
				dialog.dismiss();
			}
		});
	}

	/**
	 * 修改密码对话框
	 */

	public void userRevise() {
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_user_revise, null);
		final EditText old_password = (EditText) view
				.findViewById(R.id.old_password);
		final EditText new_password = (EditText) view
				.findViewById(R.id.new_password);
		Button btn_login = (Button) view.findViewById(R.id.btn_login);
		Button btn_quxiao = (Button) view.findViewById(R.id.btn_quxiao);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(view);
		builder.setInverseBackgroundForced(true);
		dialog = builder.create();
		dialog.show();
		btn_login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final String oldpwd = old_password.getText().toString();
				final String newpwd = new_password.getText().toString();
				// The same exact-empty check as login: whitespace-only passwords are accepted.
				if (!oldpwd.equals("") && !newpwd.equals("")) {
					progressDialog = new ProgressDialog(context);
					progressDialog.setTitle("正在修改...");
					progressDialog.show();
					new ZDevAsyncExecutor() {

						@Override
						public void doForegroundTask(int status) {
							progressDialog.dismiss();
							if (status == 1) {
								NewDataToast.makeText(context, "修改成功")
										.show();
								dialog.dismiss();
							} else
								NewDataToast.makeText(context,
										"原密码不正确，修改失败").show();
						}

						@Override
						public int doBackgroundTask() {
							// Needs app.user to be set, as a successful login does through
							// loginInfo; the account is identified by the user's tel, not the id
							// that is logged.
							AppContext app = ((AppContext) AppContext
									.getInstance());
							BLUserService userService = new BLUserService();
							Log.i("TAG", String.valueOf(app.user.id));
							// Arguments go as phone, new password, then old password; a false
							// result is reported to the user as a wrong old password.
							boolean isok = userService.doRevise(app.user.tel
									+ "", newpwd, oldpwd);
							// Maps the boolean to 1 or 0, the two codes doForegroundTask
							// distinguishes.
							return isok ? 1:0;
						}
					}.execute();

				} else {
					Toast.makeText(context, "密码不能为空!！", Toast.LENGTH_LONG).show();
				}
			}
		});
		btn_quxiao.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	// 网络连接错误时关闭进度对话框
	Handler netErrorHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Any message first closes a showing progress dialog; the 404 and 405 branches are
			// reached only when no progress dialog is showing.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			} else if (msg.what == 404) {
				dialog.dismiss();
			} else if (msg.what == 405) {
				progressDialog.dismiss();
			}
		}
	};

	/**
	 * Runs on the thread that built this object and turns the login thread's codes into UI steps:
	 * close the progress and login dialogs, toast, set the push tag, notify the caller.
	 */
	Handler netHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 201) {
				progressDialog.dismiss();
				Toast.makeText(context, "登录成功！", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
				AppContext app = (AppContext) AppContext.getInstance();
				// A user with id 42 is tagged "userid42"; id 0 or no user skips tagging but the
				// caller is still notified.
				if (app.user != null && app.user.id != 0) {
					XGPushManager.setTag(context, "userid" + app.user.id);
				}
				if (handler != null) {
					handler.sendEmptyMessage(LOGINED);
				}
			}
			// Checked separately from 201; a 404 leaves the login dialog open so the user can
			// retry.
			if (msg.what == 404) {
				progressDialog.dismiss();
				Toast.makeText(context, "登录失败！请检查用户名和密码", Toast.LENGTH_SHORT)
						.show();
			}
		}
	};

}
