/*
 * Shows a parcel-tracking web page inside a WebView. The courier from kuaidi_name and the tracking
 * number from kuaidi_type are URL-encoded into the query of a fixed tracking address, and the back
 * button finishes the activity. onResume and onPause report the page to MobclickAgent.
 */
package com.belvirix.blife.activity;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belvirix.blife.R;
import com.umeng.analytics.MobclickAgent;
import com.lanrilor.activity.ZDevActivity;
import com.lanrilor.annotation.BindID;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 快递查询: shows the tracking page of a parcel. Extras: kuaidi_name (courier), kuaidi_type (the
 * tracking number) and type (7 = parcel tracking, the only use).
 */
public class OnlineBuyActivity extends ZDevActivity {
	@BindID(id = R.id.head_return)
	private ImageButton head_return;
	@BindID(id = R.id.head_title)
	private TextView head_title;
	@BindID(id = R.id.detail_web_view)
	private WebView webView;

	@Override
	public int initLayoutView() {
		return R.layout.activity_onlinebuy;
	}

	@Override
	public void initData() {
		head_title.setText("快递查询");
		webView.getSettings().setJavaScriptEnabled(true);
		// Links open inside this view instead of the browser.
		webView.setWebViewClient(new WebViewClient());
		try {
			// Each value is encoded as UTF-8 so that spaces, ampersands or Chinese courier names
			// cannot break the query; a number "12 34", for example, is sent as "12+34".
			webView.loadUrl("http://app.example/kuaidi?com="
					+ URLEncoder.encode(getIntent().getStringExtra("kuaidi_name"), "UTF-8")
					+ "&nu=" + URLEncoder.encode(getIntent().getStringExtra("kuaidi_type"), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			// Java always supports UTF-8, so this branch exists only for the checked exception; if
			// it were taken, no page would be loaded.
			e.printStackTrace();
		}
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
