/*
 * Builds the home screen: an auto-scrolling advertisement slider, a parcel-count label and a set
 * of buttons that open other screens. initData first shows the slide list cached under
 * "slideCache"/"main". It then calls loadFlowImg, which fetches fresh ads and the inbox count on a
 * background thread, stores the ads back in the cache and, on success, redraws the slider via
 * doSlide and the label via setText. The fields advertisementList and remind are written by
 * background tasks and read on the UI thread by doSlide, setText and the click handlers. update
 * re-fetches only the parcel count, and onResume/onPause bracket the page for analytics.
 */
package com.belvirix.blife.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.belvirix.blife.R;
import com.belvirix.blife.activity.AdvertisementDetailActivity;
import com.belvirix.blife.activity.AllianceBusinessActivity;
import com.belvirix.blife.activity.BargainPriceActivity;
import com.belvirix.blife.activity.CommunicationServiceActivity;
import com.belvirix.blife.activity.ComplaintRepairsActivity;
import com.belvirix.blife.activity.DZDPActivity;
import com.belvirix.blife.activity.DZTuanActivity;
import com.belvirix.blife.activity.MainActivity;
import com.belvirix.blife.activity.MyInboxActivity;
import com.belvirix.blife.activity.PropertyCommunityActivity;
import com.belvirix.blife.activity.RechargeActivity;
import com.belvirix.blife.activity.WuyePaymentActivity;
import com.belvirix.blife.adapter.ActivitiesImgFlowAdapter;
import com.belvirix.blife.app.AppContext;
import com.belvirix.blife.bean.BLAdvertisement;
import com.belvirix.blife.net.service.BLAdvertisementService;
import com.belvirix.blife.net.service.BLKuaidiService;
import com.belvirix.blife.net.service.BLUserService;
import com.belvirix.blife.util.CreateDialogUtil;
import com.umeng.analytics.MobclickAgent;
import com.lanrilor.annotation.BindID;
import com.lanrilor.app.ZDevAsyncExecutor;
import com.lanrilor.app.ZDevCaches;
import com.lanrilor.custom.view.CircleFlowIndicator;
import com.lanrilor.custom.view.NewDataToast;
import com.lanrilor.custom.view.ViewFlow;
import com.lanrilor.exception.NetConnectErrorException;
import com.lanrilor.fragment.ZDevFragment;
import com.lanrilor.util.ZDevSharedUtils;

import java.util.ArrayList;

public class MainFragment extends ZDevFragment {

	@BindID(id = R.id.main_viewflow)
	private ViewFlow main_viewflow;
	@BindID(id = R.id.main_viewflowindic)
	private CircleFlowIndicator main_viewflowindic;

	@BindID(id = R.id.main_wuye_btn)
	private Button main_wuye_btn;
	@BindID(id = R.id.repairs_btn)
	private Button repairs_btn;
	@BindID(id = R.id.dztuan)
	private Button dztuan;
	@BindID(id = R.id.wuye_inform)
	private Button wuye_inform;
	@BindID(id = R.id.alliance)
	private Button alliance;
	@BindID(id = R.id.bianming_service)
	private Button service;
	@BindID(id = R.id.recharge)
	private Button recharge;
	@BindID(id = R.id.price)
	private Button price;
	@BindID(id = R.id.dzdp)
	private Button dzdp;

	@BindID(id = R.id.main_details)
	private Button main_details;
	@BindID(id = R.id.share_btn)
	private Button share_button;
	@BindID(id = R.id.main_praise)
	private Button main_praise;

	/**
	 * Slides shown by doSlide. Filled from the cache in initData, then replaced by loadFlowImg's
	 * network result; null until either source returns a list.
	 */
	private ArrayList<BLAdvertisement> advertisementList = null;

	@BindID(id = R.id.main_Ems)
	private Button main_Ems;
	/**
	 * Parcel count from the inbox service. It stays 0 until a fetch succeeds, and keeps its old
	 * value when a later fetch fails or is skipped because no user is logged in.
	 */
	private int remind=0;
	

	@Override
	public int initLayoutView() {
		return R.layout.fragment_main;
	}

	@Override
	public void initData() {
		// Showing the cached list first gives the slider content before the network call returns;
		// the cast expects the list type that loadFlowImg writes under the same key.
		advertisementList =(ArrayList<BLAdvertisement>) ZDevCaches.get(getActivity(), "slideCache").getObject("main");	
		if(advertisementList!=null){
			doSlide();
		}
		// Runs even after a cache hit, so cached slides are replaced by fresh ones.
		loadFlowImg();
	}
    /*加载云广告*/
	private void loadFlowImg() {
		// doBackgroundTask fills the fields and returns a message id; doForegroundTask gets that
		// id and does the view work. Only id 1 redraws the slider and the parcel text, and only
		// while the fragment is still in its activity.
		new ZDevAsyncExecutor() {

			@Override
			public void doForegroundTask(int msgId) {
				if (msgId == 1 && isAdded()) {
					doSlide();
					setText();
				}
			}

			@Override
			public int doBackgroundTask() {
				int msgId = 0;
				try {
					AppContext app = (AppContext) AppContext.getInstance();
					BLAdvertisementService service = new BLAdvertisementService();
					// Overwrites the field on the background thread; the click handlers read the
					// slider's selected item, not this field.
					advertisementList = (ArrayList<BLAdvertisement>) service.doAdvertisement(2, 2000);
					// The parcel count is fetched only for a logged-in user, and whether or not
					// the ad call returned a list.
					if(app.user!=null){
						BLKuaidiService kuaidiService=new BLKuaidiService();
						remind=kuaidiService.doGetInboxRemind(app.user.id);
					}

					if (advertisementList != null) {
						// Remove, then put, replaces the list under the same key that initData
						// reads; a null result leaves the old cached list in place.
						ZDevCaches cache = ZDevCaches.get(getActivity(), "slideCache");
						cache.remove("main");
						cache.put("main", advertisementList);
						cache.close();	
						msgId = 1;					}
				} catch (NetConnectErrorException e) {
					// On a network error msgId stays 0, so neither the slider nor the label is
					// redrawn.
					e.showErrorToast();
				}
				return msgId;
			}

		}.execute();
	}

	@Override
	public void initViewListener() {
		// This button and the repairs button below both need a login: with no user they show the
		// login dialog instead of opening their screen.
		main_wuye_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				AppContext app = (AppContext) AppContext.getInstance();
				if (app.user == null) {
					CreateDialogUtil util = new CreateDialogUtil(
							getActivity(), null);
					util.userLoginDialog();
				} else {
					startActivity(new Intent(getActivity(),
							WuyePaymentActivity.class));
				}
			}
		});
		repairs_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				AppContext app = (AppContext) AppContext.getInstance();
				if (app.user == null) {
					CreateDialogUtil util = new CreateDialogUtil(
							getActivity(), null);
					util.userLoginDialog();
				} else {
					startActivity(new Intent(getActivity(),
							ComplaintRepairsActivity.class));
				}

			}
		});

		dztuan.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), DZTuanActivity.class));// 点赞团购
			}
		});
		wuye_inform.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(),
						PropertyCommunityActivity.class));
			}
		});
		alliance.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(),
						AllianceBusinessActivity.class));
			}
		});
		service.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(),
						CommunicationServiceActivity.class));
			}
		});
		recharge.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), RechargeActivity.class));
			}
		});
		price.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(),
						BargainPriceActivity.class));
			}
		});
		main_Ems.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passes the current count to the inbox screen; it is 0 until a fetch has set
				// remind.
				Intent intent=new Intent();
				intent.putExtra("remind", remind);
				intent.setClass(getActivity(),MyInboxActivity.class);
				startActivity(intent);
			}
		});
		
		main_praise.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NewDataToast.makeText(getActivity(), "点赞成功").show();
			}
		});
		main_details.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only a shown slide (the slider's selected item) opens its details.
				if (main_viewflow.getSelectedItem() != null) {
					BLAdvertisement advertisement = (BLAdvertisement) main_viewflow
							.getSelectedItem();
					Intent intent = new Intent();
					intent.setClass(getActivity(),
							AdvertisementDetailActivity.class);
					// The id is held as a string and parsed to an int here, so a non-numeric id
					// throws NumberFormatException.
					intent.putExtra("id", Integer.parseInt(advertisement.id));
					startActivity(intent);
				}
			}
		});
		share_button.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			if(main_viewflow.getSelectedItem()!=null){
				BLAdvertisement advertisement = (BLAdvertisement) main_viewflow.getSelectedItem();
				
				String title = advertisement.title;
				String content=advertisement.content;
				
				// The share text is title, a dash, the content and a fixed invitation with the
				// site address; the slide's pic is passed alongside.
				ZDevSharedUtils.doShare(getActivity(), 
						 title+"-"+content+"...小伙伴们赶紧来看看吧..http://www.sample-app.example",
						advertisement.pic, false, null);	
			 }
			}
		});
		
	    // Sends a praise for the shown slide on a background thread, with a progress dialog open
	    // until the request ends.
	    main_praise.setOnClickListener(new OnClickListener() {
			private ProgressDialog progressDialog;

			@Override
			public void onClick(View v) {
				final AppContext app=(AppContext) AppContext.getInstance();
				// With no slide shown (nothing cached or loaded) there is nothing to praise.
				final BLAdvertisement advertisement = (BLAdvertisement) main_viewflow.getSelectedItem();
				if (advertisement == null) return;
				
				// A touch outside doesn't close the dialog; doForegroundTask dismisses it when the
				// request ends.
				progressDialog = new ProgressDialog(getActivity());
				progressDialog.setTitle("提示");
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setMessage("正在点赞...");
				progressDialog.show();
				
				new ZDevAsyncExecutor() {
					
					@Override
					public void doForegroundTask(int msgId) {
						// Dismissed before the isAdded check, so the dialog is closed even when
						// the fragment has left its activity.
						progressDialog.dismiss();
						if (!isAdded()) return;
						if (msgId == 1) {
							NewDataToast.makeText(getActivity(), "点赞成功").show();
						} else {
							NewDataToast.makeText(getActivity(), "点赞失败").show();
						}
					}
					
					@Override
					public int doBackgroundTask() {
						int msgId = 0;
						String userid = null;
						try {
							// Without a logged-in user, userid stays null and is still sent.
							if (app.user != null) {
							 userid = app.user.id + "";
							}

							BLUserService service = new BLUserService();
							
							boolean isOK = service.doPoints(advertisement.id,
									userid,
									BLUserService.StoreOrderby.poster);
							// Only a true result from doPoints gives msgId 1; a false result, or a
							// network error after its own toast, shows the failure toast.
							if (isOK) {
								msgId = 1;
							}
						} catch (NetConnectErrorException e) {
							e.showErrorToast();
						}
						return msgId;
					}
				}.execute();
				
			}
		});
		dzdp.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), DZDPActivity.class));// 点赞点评
			}
		});
	}

	/**
	 * Rebuilds the slider from advertisementList, which must be non-null. The side buffer and the
	 * indicator's circle count are both set to the list size, and the indicator also gets the
	 * screen width in pixels. The slider auto-advances every 5000 ms starting from slide 0. It is
	 * called for the cached list and again after each successful fetch, and each call installs a
	 * new adapter.
	 */
	private void doSlide() {
		main_viewflow.setAdapter(new ActivitiesImgFlowAdapter(getActivity(),
				advertisementList));
		main_viewflow.setmSideBuffer(advertisementList.size()); // 实际图片张数
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		main_viewflowindic.setCircleCount(dm.widthPixels,
				advertisementList.size());

		main_viewflow.setFlowIndicator(main_viewflowindic);
		main_viewflow.setTimeSpan(5000);
		main_viewflow.setSelection(0);
		main_viewflow.startAutoFlowTimer(); // 启动自动播放
	}

	/**
	 * Writes the count to the label and to MainActivity.remind, so the host must be MainActivity.
	 * For remind = 3 the string is "您有3个快递": indexOf finds "3" at index 2 and end is 3, so only
	 * the digits are red and bold. A count of 0 shows the no-parcels text and leaves
	 * MainActivity.remind as it was.
	 */
	private void setText() {
		if(remind!=0){
			MainActivity main=(MainActivity)getActivity();
			main.remind=remind;
			String str = String.format("您有%d个快递", remind);
			int start = str.indexOf("" + remind);
			int end = start + ("" + remind).length();
			SpannableString msp = new SpannableString(str);
			msp.setSpan(new ForegroundColorSpan(Color.RED), start, end,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			msp.setSpan(new StyleSpan(Typeface.BOLD), start, end,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			main_Ems.setText(msp);
			
		}else{
			main_Ems.setText("暂时没有快递");
		}
		

	}
	/**
	 * Refreshes only the parcel count and label, not the slider. setText runs whatever msgId is
	 * returned, while the fragment is still in its activity.
	 */
	public void update(){
		new ZDevAsyncExecutor() {

			@Override
			public void doForegroundTask(int msgId) {
				if (isAdded()) setText();
			}
			
			@Override
			public int doBackgroundTask() {
				try {
					AppContext app = (AppContext) AppContext.getInstance();
					// With no user, the count is not fetched and setText shows the last value.
					if(app.user!=null){
						BLKuaidiService kuaidiService=new BLKuaidiService();
						remind=kuaidiService.doGetInboxRemind(app.user.id);
					}
					
				} catch (NetConnectErrorException e) {
					e.showErrorToast();
				}
				return 0;
			}

		}.execute();
	}
	
	/**
	 * Page start here and page end in onPause bracket each visible period of this screen under the
	 * same label for Umeng analytics.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("首页");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("首页");
	}
}
