/*
 * Shows one community activity fetched by the id in its starting Intent: initData sets the header
 * and starts a background load whose result fills the title and a WebView. Three buttons each act
 * on the server or the phone: joining (only for a logged-in user, otherwise a login dialog),
 * praising (allowed anonymously) and a call dialog, while the header service button shares the
 * loaded details. The load and both server actions run on a ZDevAsyncExecutor and share the
 * progressDialog field, each assigning it before showing and dismissing it in its foreground step.
 * Background steps return 1 for success and 0 for failure, and joining can also return 2.
 */
package com.belvirix.blife.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belvirix.blife.R;
import com.belvirix.blife.app.AppContext;
import com.belvirix.blife.bean.BLPropertyDetails;
import com.belvirix.blife.net.service.BLAdvertisementService;
import com.belvirix.blife.net.service.BLPropertyService;
import com.belvirix.blife.net.service.BLUserService;
import com.belvirix.blife.util.CreateDialogUtil;
import com.umeng.analytics.MobclickAgent;
import com.lanrilor.activity.ZDevActivity;
import com.lanrilor.annotation.BindID;
import com.lanrilor.app.ZDevAsyncExecutor;
import com.lanrilor.custom.view.NewDataToast;
import com.lanrilor.exception.NetConnectErrorException;
import com.lanrilor.util.DialogBuildUtils;
import com.lanrilor.util.ZDevSharedUtils;
import com.lanrilor.util.ZDevStringUtils;

public class ActivityDetailActivity extends ZDevActivity{
	
	@BindID(id=R.id.webView)
	private WebView webView;

	@BindID(id=R.id.activity_title)
	private TextView activity_title;
	
	@BindID(id=R.id.head_title)
	private TextView head_title;
	
	@BindID(id=R.id.head_return)
	private ImageButton head_return;
	
	@BindID(id=R.id.head_service)
	private ImageButton head_service;
	
	@BindID(id=R.id.praise_btn)
	private Button praise_btn;

	@BindID(id=R.id.btn_canjia)
	private Button btn_canjia;
	
	@BindID(id=R.id.btn_call)
	private Button btn_rexian;
	
	/**
	 * Read from the Intent extra "id"; it is 0 when the extra is absent, and getData still runs
	 * with that value.
	 */
	private int id;
	private final String mimeType = "text/html";
	private final String encoding = "utf-8";
	/**
	 * Written only on the background thread in getData; read afterwards by the foreground step and
	 * by the share button.
	 */
	private BLPropertyDetails propertyDetails = null;
	private Dialog progressDialog;
	
	@Override
	public int initLayoutView() {
		return R.layout.activity_activitydetails;
	}

	@Override
	public void initData() {
		id = getIntent().getIntExtra("id", 0);
		head_title.setText("社区活动详情");
		getData();
	}

	@Override
	public void initViewListener() {
		head_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		btn_canjia.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Login state is read from the application singleton at click time, so a login
				// made after this screen opened is seen here.
				final AppContext app = (AppContext)AppContext.getInstance();
				if (app.user == null) {
					CreateDialogUtil util = new CreateDialogUtil(ActivityDetailActivity.this, null);
					util.userLoginDialog();
				} else {
					// Assigned to the shared field so that the foreground step below dismisses
					// this dialog.
					progressDialog = new DialogBuildUtils(ActivityDetailActivity.this, DialogBuildUtils.DialogStyle.ProgressDialog).setMessage("正在提交...").create();
					progressDialog.show();
					
					new ZDevAsyncExecutor() {
						@Override
						public void doForegroundTask(int status) {
							progressDialog.dismiss();
							// 2 is the server's refusal ("already joined"); a network failure
							// returns 0 and shows only the error toast.
							if (status == 1) {
								NewDataToast.makeText(ActivityDetailActivity.this, "参与成功").show();
							} else if (status == 2) {
								NewDataToast.makeText(ActivityDetailActivity.this, "您已经参与此活动").show();
							}
						}
						@Override
						public int doBackgroundTask() {
							try {
								BLAdvertisementService service = new BLAdvertisementService();
								// Both ids are sent as decimal strings, e.g. user 12 and activity
								// 305 become "12" and "305"; true maps to status 1 and false to 2.
								boolean isOk = service.baoMing(app.user.id + "" , id + "" );
								if (isOk) {
									return 1;
								} else {
									return 2;
								}
							} catch (NetConnectErrorException e) {
								e.showErrorToast();
								return 0;
							}
						}
					}.execute();
				}
				
			}
		});
		
		btn_rexian.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The number is fixed here and is not taken from the loaded details.
				showPhoneDialog("000-0000-0000");
			}
		});
		
		praise_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final AppContext app = (AppContext)AppContext.getInstance();
				progressDialog = new DialogBuildUtils(ActivityDetailActivity.this, DialogBuildUtils.DialogStyle.ProgressDialog).setMessage("正在点赞...").create();
				progressDialog.show();
				
				new ZDevAsyncExecutor() {
					@Override
					public void doForegroundTask(int status) {
						progressDialog.dismiss();
						if (status == 1) {
							NewDataToast.makeText(ActivityDetailActivity.this, "点赞成功").show();
						} else {
							NewDataToast.makeText(ActivityDetailActivity.this, "点赞失败").show();
						}
					}
					@Override
					public int doBackgroundTask() {
						String userid = null;
						try {
							// anonymous praise is allowed, so a missing user leaves userid null
							if (app.user != null && app.user.id != 0) userid = app.user.id + "";
							BLUserService service = new BLUserService();
							// The activity id and the possibly null user id are sent with the news
							// ordering; a false result or a network error both end as status 0,
							// reported as a failed praise.
							boolean isOK = service.doPoints(id +"", userid, BLUserService.StoreOrderby.news);
							if (isOK) {
								return 1;
							} else {
								return 0;
							}
						} catch (NetConnectErrorException e) {
							e.showErrorToast();
							return 0;
						}
					}
				}.execute();
			}
		});
		
		head_service.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// propertyDetails is assigned only by the background load: before that load
				// succeeds there is nothing to share.
				if (propertyDetails == null) return;
				String title = propertyDetails.title;
				String content = propertyDetails.content;
				// The shared text joins the title and content with a dash and appends a fixed
				// invitation; the thumbnail is passed as the image.
				ZDevSharedUtils.doShare(ActivityDetailActivity.this, title + "-" + content + "...小伙伴们赶紧来看看吧..http://www.community.example", propertyDetails.thumb, false, null);
			}
		});
	}

	/**
	 * 异步获取数据
	 */
	private void getData() {
		progressDialog = new DialogBuildUtils(this, DialogBuildUtils.DialogStyle.ProgressDialog).setMessage("正在加载...").create();
		progressDialog.show();
		new ZDevAsyncExecutor() {
			@Override
			public void doForegroundTask(int status) {
				// Dismissed whatever the status, so a failed load closes the dialog and leaves the
				// views empty.
				progressDialog.dismiss();
				// Only status 1 reads propertyDetails, so a failed or null load never dereferences
				// it here.
				if (status == 1) {
					activity_title.setText(propertyDetails.title);
					// Selected state lets a TextView set to marquee ellipsizing scroll a long
					// title.
					activity_title.setSelected(true);
					
					bindDataToView(propertyDetails.content);
				}
			}
			@Override
			public int doBackgroundTask() {
				try {
					BLPropertyService service = new BLPropertyService();
					// A null result from the service is treated like a failure and returns 0.
					propertyDetails = service.doPropertyDetails(id);
					if (propertyDetails != null) {
						return 1;
					} else {
						return 0;
					}
				}catch (NetConnectErrorException e) {
					e.showErrorToast();
					return 0;
				}
			}
		}.execute();
	}
	
	/**
	 * 加载webview
	 */
	private void bindDataToView(String content) {
		webView.getSettings().setJavaScriptEnabled(true);
		WebSettings set = webView.getSettings();
		// Wide viewport plus overview mode make the page open zoomed out to the screen width, and
		// the single-column layout reflows text to fit it.
		set.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		set.setSupportZoom(true);
		set.setUseWideViewPort(true);
		set.setLoadWithOverviewMode(true);  
		String html = "<!DOCTYPE html PUBLIC -//W3C//DTD XHTML 1.0 Transitional//EN" +
				"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd>" +
				"<html xmlns=http://www.w3.org/1999/xhtml><head>" +
				"<meta http-equiv=Content-Type content=text/html; charset=utf-8/>" +
				"<meta name='viewport' content='width=device-width,user-scalable=no'><body>" + 
				(ZDevStringUtils.isEmpty(content) ? "暂无介绍..." : content) + "</body></html>";
		// With a null base URL the page loads as about:blank, so relative links or images in the
		// content have no host to resolve against.
		webView.loadDataWithBaseURL(null, html, mimeType, encoding, null);
		
	}
	
	public void showPhoneDialog(final String phoneNumber) {
		new AlertDialog.Builder(this).setTitle("提示:").setMessage("是否拨打:  " + phoneNumber)
		.setPositiveButton("拨打", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent();
				// ACTION_CALL places the call directly without opening the dialer, which needs the
				// CALL_PHONE permission.
				intent.setAction(Intent.ACTION_CALL);
				intent.setData(Uri.parse("tel:" + phoneNumber));
				startActivity(intent);
			}
		}).setNegativeButton("取消", null).create().show();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Each onResume call here has a matching onPause call so the analytics library can time
		// this page.
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
