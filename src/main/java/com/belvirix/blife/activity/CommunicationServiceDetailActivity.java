/*
 * Shows one convenience-service store. initData reads the "id" extra and calls getData. getData
 * fetches the store in an executor, fills the title, address and phone views, and renders the
 * store's HTML content in the WebView through bindDataToView. The store field is written by that
 * fetch and read by the share, map and booking handlers. The call and booking buttons both go
 * through showPhoneDialog, which asks before placing a call.
 */
package com.belvirix.blife.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvirix.blife.R;
import com.belvirix.blife.bean.BLConvenienceStore;
import com.belvirix.blife.net.service.BLConvenienceService;
import com.umeng.analytics.MobclickAgent;
import com.lanrilor.activity.ZDevActivity;
import com.lanrilor.annotation.BindID;
import com.lanrilor.app.ZDevAsyncExecutor;
import com.lanrilor.exception.NetConnectErrorException;
import com.lanrilor.util.ZDevSharedUtils;
import com.lanrilor.util.ZDevStringUtils;

/**
 * Detail screen for one convenience-service store, loaded by the "id" extra; the buttons that
 * read store do nothing until the load succeeded.
 */
public class CommunicationServiceDetailActivity extends ZDevActivity {
	@BindID(id = R.id.head_return)
	private ImageButton head_return;
	@BindID(id = R.id.head_service)
	private ImageButton head_service;
	@BindID(id = R.id.head_title)
	private TextView head_title;
	
	@BindID(id = R.id.show_progressBar)
    private LinearLayout show_progressBar;
	

	@BindID(id = R.id.business_title)
	private TextView business_title;
	@BindID(id = R.id.business_address)
	private TextView business_address;
	@BindID(id = R.id.business_tel)
	private TextView business_tel;
	@BindID(id = R.id.business_Map)
	private ImageButton business_Map;
	@BindID(id = R.id.cell_btn)
	private ImageButton cell_btn;
	@BindID(id = R.id.yuyue_btn)
	private ImageButton yuyue_btn;
	@BindID(id = R.id.webView)
	private WebView webView;

	private final String mimeType = "text/html";
	private final String encoding = "utf-8";
	
	/**
	 * Written by doBackgroundTask and read by doForegroundTask and the click handlers; it stays
	 * null while the fetch throws or returns nothing, which is why those handlers test it first.
	 */
	private BLConvenienceStore store;

	/**
	 * Store key taken from the launching intent; it is 0 when the extra is absent and is passed to
	 * the service unchanged.
	 */
	private int id;

	@Override
	public int initLayoutView() {
		return R.layout.activity_businessdetails;
	}

	@Override
	public void initData() {
		head_title.setText("便民服务");
		head_service.setImageResource(R.drawable.sale_two);
		id = getIntent().getIntExtra("id", 0);
		getData();
	}

	@Override
	public void initViewListener() {
		head_service.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// store stays null until a load succeeds; a tap before that does nothing.
				if (store == null)
					return;
				String title = store.title;
				String content=store.content;
			ZDevSharedUtils.doShare(CommunicationServiceDetailActivity.this, title+"-"+content+"...小伙伴们赶紧来看看吧..http://www.shareapp.example", null,
						false, null);
			}
		});
		head_return.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		business_Map.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (store == null)
					return;
				Intent intent = new Intent();
				intent.setClass(CommunicationServiceDetailActivity.this,
						MapActivity.class);
				intent.putExtra("latitude", store.latitude);
				intent.putExtra("longitude",store.longitude);
				startActivity(intent);
			}
		});
		
		//拨打电话
		cell_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// This button always offers the same fixed number and never reads the store, so it
				// needs no null check and works before the load finishes.
				showPhoneDialog("400 0000 000");
			}
		});
		yuyue_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (store == null)
					return;
				// Booking offers the store's own phone number through the same confirm dialog as
				// the call button.
				showPhoneDialog(store.tel);
			}
		});
	}
	/**
	 * 获取数据
	 */
	private void getData() {
		new ZDevAsyncExecutor() {

			@Override
			public void doForegroundTask(int code) {
			  // The progress bar is hidden on both outcomes; on FAIL the text views keep their
			  // layout defaults and the WebView stays empty.
			  show_progressBar.setVisibility(View.GONE);
				if (code == OK) {
					business_title.setText(store.title);
					business_address.setText("地址: "+store.address);
					business_tel.setText("电话: "+store.tel);
					bindDataToView(store.content);
				}
			}

			@Override
			public int doBackgroundTask() {
				// Returns OK only when the service hands back a store. A network exception shows
				// its own toast and, like a null store, falls through to FAIL.
				try {
					BLConvenienceService cService=new BLConvenienceService();
					 store=cService.doConvenienceStore(id);
					if(store!=null){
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
	 * 绑定数据
	 * @param content
	 */
	private void bindDataToView(String content) {
		// The settings are applied before loadDataWithBaseURL so the page below is laid out in a
		// single column, can be zoomed and may run script.
		webView.getSettings().setJavaScriptEnabled(true);
		WebSettings settings = webView.getSettings();  
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		settings.setSupportZoom(true);
		
		// Wraps the store's HTML fragment in a fixed page skeleton; when ZDevStringUtils.isEmpty
		// reports the content empty, a placeholder text goes into the body instead, so the page is
		// not blank.
		String source = "<!DOCTYPE html PUBLIC -//W3C//DTD XHTML 1.0 Transitional//EN" +
				"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd" +
				">" +
				"<html xmlns=http://www.w3.org/1999/xhtml>" +
				"<head>" +
				"<meta http-equiv=Content-Type content=text/html; charset=utf-8/>" +
				"<body>"+(ZDevStringUtils.isEmpty(content)?"\u6682\u65e0\u4ecb\u7ecd...":content)+"</body>" +
				"</html>";
		// Base URL and history URL are null; the MIME type and encoding come from the two fields
		// declared above.
		webView.loadDataWithBaseURL(null, source, mimeType, encoding, null);  
	}

	/**
	 * The positive button starts ACTION_CALL with a tel: URI built from the number exactly as
	 * given. That action dials at once and needs the CALL_PHONE permission. The negative button
	 * has no listener and only closes the dialog.
	 */
	public void showPhoneDialog(final String tel) {
		new AlertDialog.Builder(this).setTitle("提示:")
				.setMessage("是否拨打:  " + tel)
				.setPositiveButton("拨打", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_CALL);
						intent.setData(Uri.parse("tel:" + tel));
						startActivity(intent);
					}
				}).setNegativeButton("取消", null).create().show();
	}
	/**
	 * Resume is reported to the analytics agent here and pause in onPause, so each visible period
	 * of the screen is bracketed by a matching pair.
	 */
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
