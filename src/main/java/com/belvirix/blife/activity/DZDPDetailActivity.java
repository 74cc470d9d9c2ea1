/*
 * Shows the web page whose address arrives in the business_url extra inside a WebView, under a
 * header whose back button finishes the activity.
 */
package com.belvirix.blife.activity;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belvirix.blife.R;
import com.lanrilor.activity.ZDevActivity;
import com.lanrilor.annotation.BindID;

/**
 * Shows a Dianping business or group-buy page (extra business_url) in a WebView.
 */
public class DZDPDetailActivity extends ZDevActivity {
	@BindID(id = R.id.head_return)
	private ImageButton head_return;
	@BindID(id = R.id.head_title)
	private TextView head_title;
	@BindID(id = R.id.detail_web_view)
	private WebView webView;

	@Override
	public int initLayoutView() {
		return R.layout.activity_dzdpdetail;
	}

	@Override
	public void initData() {
		head_title.setText("详情");
		// The WebView settings and client are set before loadUrl, so they already apply to the
		// first page.
		webView.getSettings().setJavaScriptEnabled(true);
		// Links open inside this view instead of the browser.
		webView.setWebViewClient(new WebViewClient());
		// If the extra is missing, getStringExtra returns null and that null is what loadUrl
		// receives.
		webView.loadUrl(getIntent().getStringExtra("business_url"));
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
}
