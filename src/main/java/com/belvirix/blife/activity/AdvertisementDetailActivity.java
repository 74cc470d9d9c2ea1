/*
 * Shows one advertisement by the id in its starting Intent: initData sets the header and, only for
 * a nonzero id, starts a background fetch whose result fills the title and a WebView. The
 * advertisement field is written on the background thread and read in the foreground step, which
 * also hides the progress bar whatever the outcome.
 */
package com.belvirix.blife.activity;

import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvirix.blife.R;
import com.belvirix.blife.bean.BLAdvertisement;
import com.belvirix.blife.net.service.BLAdvertisementService;
import com.umeng.analytics.MobclickAgent;
import com.lanrilor.activity.ZDevActivity;
import com.lanrilor.annotation.BindID;
import com.lanrilor.app.ZDevAsyncExecutor;
import com.lanrilor.exception.NetConnectErrorException;
import com.lanrilor.util.ZDevStringUtils;

public class AdvertisementDetailActivity extends ZDevActivity {
	
	@BindID(id=R.id.advertisement_title)
	private TextView advertisement_title;
	
	@BindID(id=R.id.head_title)
	private TextView head_title;
	
	@BindID(id=R.id.head_return)
	private ImageButton head_return;

	@BindID(id = R.id.show_progressBar)
	private LinearLayout show_progressBar;
	
	@BindID(id=R.id.advertisement_content)
	private WebView webView;
	
	/**
	 * Defaults to 0 when the extra is missing; 0 means no fetch is made at all.
	 */
	private int id;
	private final String mimeType = "text/html";
	private final String encoding = "utf-8";
	private BLAdvertisement advertisement = null;
        

	@Override
	public int initLayoutView() {
		return R.layout.activity_advertisementdetails;
	}

	@Override
	public void initData() {
		head_title.setText("详情");
		id = getIntent().getIntExtra("id", 0);
		if (id != 0) {
			getData();
		}
	}
	
	/**
	 * 异步获取详细信息
	 */
	private void getData() {
		new ZDevAsyncExecutor() {
			@Override
			public void doForegroundTask(int status) {
				// Hidden before the status is checked, so a failure leaves no spinner and an empty
				// title and page.
				show_progressBar.setVisibility(View.GONE);
				if (status == 1) {
					advertisement_title.setText(advertisement.title);
					bindDataToView(advertisement.content);
				}
			}
			@Override
			public int doBackgroundTask() {
				try {
					BLAdvertisementService advertisementService = new BLAdvertisementService();
					// A null result counts as failure and returns 0, which keeps the foreground
					// step from reading a null advertisement.
					advertisement = advertisementService.doAdvertisementDetails(id);
					if (advertisement != null) {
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

	@Override
	public void initViewListener() {
		head_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}
	
	/**
	 * 加载webview
	 */
	private void bindDataToView(String content) {
		webView.getSettings().setJavaScriptEnabled(true);
		WebSettings set = webView.getSettings();
		// Wide viewport with overview mode fits the page to the screen width, and the
		// single-column layout reflows text to it.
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
		// A null base URL loads the page as about:blank, so relative URLs inside the content do
		// not resolve.
		webView.loadDataWithBaseURL(null, html, mimeType, encoding, null);
		
	}
	@Override
	public void onResume() {
		super.onResume();
		// Paired with the onPause call so the analytics library can time this page.
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
