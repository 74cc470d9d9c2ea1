/*
 * Shows a home screen with an advertisement slideshow and buttons that each open another activity.
 * initData first binds any ad list cached under "BLife" in the "slideCache" cache, then
 * loadFlowImg fetches fresh ads in the background, replaces that cache entry and rebinds the
 * slideshow when the foreground callback receives 1. The field advertisementList is shared by the
 * cache read, the background task and doSlide, which reads its size. Tapping the phone row asks
 * for confirmation before placing a call, and onResume/onPause report page start and end to
 * analytics.
 */
package com.belvirix.blife.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvirix.blife.R;
import com.belvirix.blife.activity.AllianceBusinessActivity;
import com.belvirix.blife.activity.BargainPriceActivity;
import com.belvirix.blife.activity.CommunicationServiceActivity;
import com.belvirix.blife.activity.DZDPActivity;
import com.belvirix.blife.activity.DZTuanActivity;
import com.belvirix.blife.activity.RechargeActivity;
import com.belvirix.blife.adapter.ActivitiesImgFlowAdapter;
import com.belvirix.blife.bean.BLAdvertisement;
import com.belvirix.blife.net.service.BLAdvertisementService;
import com.umeng.analytics.MobclickAgent;
import com.lanrilor.annotation.BindID;
import com.lanrilor.app.ZDevAsyncExecutor;
import com.lanrilor.app.ZDevCaches;
import com.lanrilor.custom.view.CircleFlowIndicator;
import com.lanrilor.custom.view.ViewFlow;
import com.lanrilor.exception.NetConnectErrorException;
import com.lanrilor.fragment.ZDevFragment;

import java.util.ArrayList;

/**
 * 美生活.包括电子平价.打折券.电子钱包.和通信服务.
 *
 */
public class BLifeFragment extends ZDevFragment {
	@BindID(id=R.id.service) private Button service;																			//通信服务
	@BindID(id=R.id.recharge) private Button recharge;																		//话费充值
	@BindID(id=R.id.dztuan) private Button dztuan;																			//打折券
	@BindID(id=R.id.dzdp) private Button dzdp;                                                                             //电子钱包
	@BindID(id=R.id.price) private Button price;																			//电子平价
	@BindID(id=R.id.alliance) private Button alliance;																		//联盟商家
	@BindID(id=R.id.phone_textView) private TextView phone;   
	@BindID(id=R.id.cell_phone) private LinearLayout cell_phone;  															//呼叫商家                                                                   
	@BindID(id=R.id.main_viewflow) private ViewFlow main_viewflow; 															//广告栏
	@BindID(id=R.id.main_viewflowindic) private CircleFlowIndicator main_viewflowindic;                                     //底部广告栏标记
    /**
     * Stays null until the cache or the network supplies a list; doSlide is only called after a
     * non-null check, because it reads size().
     */
    private ArrayList<BLAdvertisement> advertisementList = null; 													//广告数据 
				
	@Override
	public int initLayoutView() {
		return R.layout.fragment_beautylive;
	}

	@Override
	public void initData() {
		// Reads the ads saved by a previous network load; if this yields null, the slideshow is
		// bound only after loadFlowImg finishes.
		advertisementList=(ArrayList<BLAdvertisement>)(ZDevCaches.get(getActivity(), "slideCache")).getObject("BLife");									//从缓存中读取广告数据
		if(advertisementList!=null){
		doSlide();																		//绑定滑动数据
		}
		// Runs even when cached ads were shown, so the user sees the old list at once and the
		// fresh one replaces it.
		loadFlowImg();
		
	}
	/**
	 * 获取滑动显示的广告图片资源
	 */
	private void loadFlowImg() {
		new ZDevAsyncExecutor() {
			
			@Override
			public void doForegroundTask(int result) {
				// Result 1 means a non-null list was fetched and cached; 0 covers both a null list
				// and a network error, leaving the slideshow as it was.
				if(result == 1){
				doSlide();													//绑定滑动数据
				}
			}
			
			@Override
			public int doBackgroundTask() {
				try {
					BLAdvertisementService service=new BLAdvertisementService();
					// Overwrites the shared field directly, so doSlide in the foreground callback
					// reads this new list.
					advertisementList = (ArrayList<BLAdvertisement>) service.doAdvertisement(4,2000);
					if(advertisementList != null){
					ZDevCaches cache=ZDevCaches.get(getActivity(), "slideCache");
					// The old entry is removed before the new list is stored under the same key,
					// and the cache is closed after the write.
					cache.remove("BLife");
					cache.put("BLife", advertisementList);
					cache.close();
					return 1;
					}
				} catch (NetConnectErrorException e) {
					// The exception shows its own toast, then control falls through to return 0.
					e.showErrorToast();
				} 
				return 0;
			}
		}.execute();
	}

	@Override
	public void initViewListener() {
		cell_phone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Uses the phone text as it reads at click time, so a changed TextView changes the
				// number dialled.
				showPhoneDialog(phone.getText().toString());
			}
		});
		alliance.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(),AllianceBusinessActivity.class));
			}
		});
		service.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(),CommunicationServiceActivity.class));
			}
		});
		price.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(),BargainPriceActivity.class));
			}
		});
		recharge.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(),RechargeActivity.class));
			}
		});
		dzdp.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(),DZDPActivity.class));
			}
		});
		dztuan.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(),DZTuanActivity.class));
			}
		});
	}
	/**
     * 绑定广告栏数据
     */
	private void doSlide() {
		// Each call builds a new adapter over the current list, so calling it again after the
		// network load replaces the cached slides.
		main_viewflow.setAdapter(new ActivitiesImgFlowAdapter(getActivity(), advertisementList));
		// Side buffer and indicator circle count both follow the ad count, e.g. 3 ads give a
		// buffer of 3 and 3 circles.
		main_viewflow.setmSideBuffer(advertisementList.size());
		DisplayMetrics dm = new DisplayMetrics();
		getActivity(). getWindowManager() .getDefaultDisplay() .getMetrics(dm);
		// The indicator is laid out from the screen width in pixels, read into dm just above.
		main_viewflowindic.setCircleCount(dm.widthPixels, advertisementList.size());
		main_viewflow.setFlowIndicator(main_viewflowindic);
		 // Sets the auto-flow interval to 5000, then restarts from slide 0 before starting the
		 // timer.
		 main_viewflow.setTimeSpan(5000);
		 main_viewflow.setSelection(0); 
		 main_viewflow.startAutoFlowTimer();     
	}
	
	
	/**
	 * 
	 * 点击电话号码的时候,弹出对话框,确定是否拨打
	 * 
	 */
	public void showPhoneDialog(final String phoneNumber) {
		new AlertDialog.Builder(getActivity()).setTitle("提示:")
				.setMessage("是否拨打:  " + phoneNumber)
				.setPositiveButton("拨打", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						Intent intent = new Intent();
						// ACTION_CALL places the call straight away, so the dialog's positive
						// button is the only confirmation step.
						intent.setAction(Intent.ACTION_CALL);
						intent.setData(Uri.parse("tel:" + phoneNumber));
						startActivity(intent);
					}
				}).setNegativeButton("取消", null).create().show();

	}
	@Override
	public void onResume() {
		super.onResume();
		// The same page name is used in onPause so analytics pairs start and end.
		MobclickAgent.onPageStart("美生活页面"); 
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("美生活页面");
	}
}
