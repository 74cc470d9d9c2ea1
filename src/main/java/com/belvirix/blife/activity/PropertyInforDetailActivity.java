/*
 * Shows one property notice, fetched by the int id passed in the intent's "id" extra. initData
 * reads the id and calls getData, which shows a progress dialog, fetches BLPropertyDetails through
 * BLPropertyService in doBackgroundTask, and in doForegroundTask dismisses the dialog and fills
 * the title and WebView when the fetch returned a result. The propertyDetails field carries that
 * result from the background step to the foreground step. bindDataToView wraps the notice's HTML
 * in a fixed page shell before loading it.
 */
package com.belvirix.blife.activity;

import android.app.Dialog;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belvirix.blife.R;
import com.belvirix.blife.bean.BLPropertyDetails;
import com.belvirix.blife.net.service.BLPropertyService;
import com.umeng.analytics.MobclickAgent;
import com.lanrilor.activity.ZDevActivity;
import com.lanrilor.annotation.BindID;
import com.lanrilor.app.ZDevAsyncExecutor;
import com.lanrilor.exception.NetConnectErrorException;
import com.lanrilor.util.DialogBuildUtils;
import com.lanrilor.util.ZDevStringUtils;

public class PropertyInforDetailActivity extends ZDevActivity{
	
	@BindID(id=R.id.head_return)
	private ImageButton head_return;
	@BindID(id=R.id.head_title)
	private TextView head_title;
	@BindID(id=R.id.propertyinfor_title)
	private TextView propertyinfor_title;
	@BindID(id=R.id.propertyinfor_content)
	private WebView webview;
	private Dialog progressDialog;
	private BLPropertyDetails propertyDetails=null;
	private int id;
	private final String mimeType = "text/html"; 
    private final String encoding = "utf-8";

	@Override
	public int initLayoutView() {
		return R.layout.activity_property_announcementdetails;
	}

	@Override
	public void initData() {
		// A missing extra yields id 0, which is still passed to the service.
		id= getIntent().getIntExtra("id",0);
		head_title.setText("物业通知公告");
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
	}
	
	private void getData() {
		progressDialog =new DialogBuildUtils(this, DialogBuildUtils.DialogStyle.ProgressDialog).create();
		progressDialog.show();
		new ZDevAsyncExecutor(){
			@Override
			public void doForegroundTask(int t) {
				progressDialog.dismiss();
				// t is 1 only when doBackgroundTask got a non-null propertyDetails, so the fields
				// are not read after a network error or an empty result.
				if(t==1){
					propertyinfor_title.setText(propertyDetails.title);
					propertyinfor_title.setSelected(true);
					bindDataToView(propertyDetails.content);
				}
			}
			@Override
			public int doBackgroundTask() {
				try {
					BLPropertyService  service =new BLPropertyService();
					propertyDetails = service.doPropertyDetails(id);
					if(propertyDetails!=null){
						return 1;
					}
				} catch (NetConnectErrorException e) {
					// After the error toast the method falls through to return 0, so the dialog is
					// still dismissed and nothing is rendered.
					e.showErrorToast();
				}
				return 0;
			}
		}.execute();
	}
	
	private void  bindDataToView(String strHTML){
		// JavaScript is enabled before the page is loaded so scripts inside the fetched content
		// can run.
		webview.getSettings().setJavaScriptEnabled(true);
        WebSettings settings = webview.getSettings();
        //此处选择单列显示
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setSupportZoom(true);  
        // Null or empty content is replaced by a placeholder text, so the WebView always receives
        // a full html document with the notice inside the body.
        strHTML="<!DOCTYPE html PUBLIC -//W3C//DTD XHTML 1.0 Transitional//ENhttp://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd><html xmlns=http://www.w3.org/1999/xhtml><head><meta http-equiv=Content-Type content=text/html; charset=utf-8/><body>"+(ZDevStringUtils.isEmpty(strHTML)?"暂无介绍...":strHTML)+"</body></html>";
        // The mimeType and encoding fields supply text/html and utf-8; the null base and history
        // URLs leave WebView's defaults in place.
        webview.loadDataWithBaseURL(null, strHTML, mimeType, encoding, null);  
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
