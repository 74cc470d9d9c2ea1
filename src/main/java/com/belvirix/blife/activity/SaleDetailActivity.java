/*
 * Shows one coupon's details and lets the user claim it. initData takes the coupon id from the
 * "id" extra, and getData loads the coupon and, for a logged-in user, whether it can still be
 * claimed. Its UI step fills the title, the HTML summary through bindDataToView and the thumbnail,
 * or shows a toast and closes when no coupon came back. Tapping claim with no user opens a login
 * dialog; its handler reacts to LOGINED by calling isReceive to refresh the claim state. With a
 * user, the tap disables the button and claims in the background. The coupon and the shared
 * progressDialog field are written by these async paths and read on the UI side.
 */
package com.belvirix.blife.activity;

import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvirix.blife.R;
import com.belvirix.blife.app.AppContext;
import com.belvirix.blife.bean.BLCoupon;
import com.belvirix.blife.net.service.BLSaleService;
import com.belvirix.blife.util.CreateDialogUtil;
import com.umeng.analytics.MobclickAgent;
import com.lanrilor.activity.ZDevActivity;
import com.lanrilor.annotation.BindID;
import com.lanrilor.app.ZDevAsyncExecutor;
import com.lanrilor.custom.view.NewDataToast;
import com.lanrilor.exception.NetConnectErrorException;
import com.lanrilor.img.ZImgLoaders;
import com.lanrilor.util.DialogBuildUtils;
import com.lanrilor.util.ZDevStringUtils;

/**
 * 优惠券承载视图
 */
public class SaleDetailActivity extends ZDevActivity {

	private final String mimeType = "text/html";
	private final String encoding = "utf-8";
	/**
	 * Shared by the claim path and the post-login recheck; each assignment replaces the dialog
	 * that the next dismiss closes.
	 */
	private Dialog progressDialog = null;

	@BindID(id = R.id.head_title)
	private TextView head_title;
	@BindID(id = R.id.head_return)
	private ImageButton head_return;

	@BindID(id = R.id.sale_title)
	private TextView sale_title;
	@BindID(id = R.id.sale_thumb)
	private ImageView sale_thumb;
	@BindID(id = R.id.sale_content)
	private WebView webView;
	@BindID(id = R.id.sale_subimt)
	private ImageButton sale_subimt;

	@BindID(id = R.id.sale_progressBar)
	private LinearLayout sale_progressBar;

	private BLCoupon coupon;
	/**
	 * Coupon id from the "id" extra; every service call in this class is keyed by it.
	 */
	private String id;

	public int initLayoutView() {
		return R.layout.get_coupon;
	}

	public void initData() {
		id = getIntent().getStringExtra("id");
		head_title.setText("优惠券详情");
		getData();

	}

	public void initViewListener() {
		this.head_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SaleDetailActivity.this.finish();
			}
		});

		this.sale_subimt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final AppContext app = (AppContext) AppContext.getInstance();
				if (app.user == null) {
					CreateDialogUtil util = new CreateDialogUtil(
							SaleDetailActivity.this, loginHandler);
					util.userLoginDialog();
				} else {
					progressDialog = new DialogBuildUtils(
							SaleDetailActivity.this, DialogBuildUtils.DialogStyle.ProgressDialog)
							.setMessage("正在领取...").create();
					progressDialog.show();
					// Disabled before the request starts and not re-enabled in this class, so the
					// button stays unclickable after any outcome.
					sale_subimt.setClickable(false);

					new ZDevAsyncExecutor() {

						@Override
						public void doForegroundTask(int result) {
							progressDialog.dismiss();
							// Only success swaps in sale_btn and shows a toast; on FAIL the dialog
							// just closes, and a network error has already shown its own toast.
							if (result == OK) {
								sale_subimt.setImageResource(R.drawable.sale_btn);
								NewDataToast.makeText(SaleDetailActivity.this,
										"领取成功！").show();
							}
						}

						@Override
						public int doBackgroundTask() {
							try {
								BLSaleService saleService = new BLSaleService();
								boolean isOK = saleService.getCoupons(id,
										app.user.id + "");
								if (isOK) {
									return OK;
								}
							} catch (NetConnectErrorException e) {
								e.showErrorToast();
							}
							return FAIL;
						}
					}.execute();
				}
			}
		});
	}

	/**
	 * 获取数据
	 */
	private void getData() {
		new ZDevAsyncExecutor() {

			// Defaults to true so a guest keeps the claim button enabled.
			private boolean isReceive = true;

			@Override
			public void doForegroundTask(int result) {
				if (result == OK) {
					sale_title.setText(coupon.title);
					bindDataToView(coupon.summary);
					if (!ZDevStringUtils.isEmpty(coupon.thumb)) {
						ZImgLoaders.with(SaleDetailActivity.this).prepare()
								.errorLoadImg(R.drawable.loadingpici)
								.load(coupon.thumb).into(sale_thumb).start();
					}
					// A false answer from the service disables the button and gives it the
					// sale_btn image, the same look as after a successful claim.
					if (!isReceive) {
						sale_subimt.setClickable(false);
						sale_subimt.setImageResource(R.drawable.sale_btn);
					}
				} else {
					NewDataToast.makeText(SaleDetailActivity.this, "没有该优惠券信息！")
							.show();
					SaleDetailActivity.this.finish();
				}
				// The loading bar is hidden on both outcomes, even when the screen is already
				// finishing.
				sale_progressBar.setVisibility(View.GONE);
			}

			@Override
			public int doBackgroundTask() {
				try {
					AppContext app = (AppContext) AppContext.getInstance();

					BLSaleService saleService = new BLSaleService();
					coupon = saleService.getSale(id);

					if (app.user != null) {
						isReceive = saleService.isReceive(id, app.user.id + "");
					}

					// Success depends only on the coupon: one already claimed still returns OK, while
					// a network error in either request returns FAIL.
					if (coupon != null) {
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
	 * 判断是否领用
	 */
	private void isReceive() {
		// Called only from loginHandler on a LOGINED message; its background step reads
		// app.user.id.
		progressDialog = new DialogBuildUtils(this,
				DialogBuildUtils.DialogStyle.ProgressDialog).create();
		progressDialog.show();
		new ZDevAsyncExecutor() {

			// Starts true, so a network error leaves the button as it was.
			private boolean isReceiv = true;

			@Override
			public void doForegroundTask(int result) {
				progressDialog.dismiss();
				if (!isReceiv) {
					sale_subimt.setClickable(false);
					sale_subimt.setImageResource(R.drawable.sale_btn);
				}
			}

			@Override
			public int doBackgroundTask() {
				try {
					AppContext app = (AppContext) AppContext.getInstance();
					BLSaleService saleService = new BLSaleService();
					isReceiv = saleService.isReceive(id, app.user.id + "");
				} catch (NetConnectErrorException e) {
					e.showErrorToast();
				}
				// The returned code is not checked; the UI step looks only at isReceiv.
				return 0;
			}
		}.execute();
	}

	/**
	 * 登录成功后重新查询领取状态
	 */
	private Handler loginHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// A finished login is the only message this screen acts on; every other code is
			// ignored.
			case CreateDialogUtil.LOGINED:
				isReceive();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 把数据绑定到视图上
	 * 
	 * @param result
	 */
	private void bindDataToView(String result) {
		// JavaScript is enabled before the summary HTML is loaded.
		webView.getSettings().setJavaScriptEnabled(true);
		WebSettings settings = webView.getSettings();
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		settings.setSupportZoom(true);
		// An empty summary is replaced by placeholder text; otherwise the summary string goes into
		// the body as raw HTML.
		String strHtml = "<!DOCTYPE html PUBLIC -//W3C//DTD XHTML 1.0 Transitional//ENhttp://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd><html xmlns=http://www.w3.org/1999/xhtml><head><meta http-equiv=Content-Type content=text/html; charset=utf-8/><body>"
				+ (ZDevStringUtils.isEmpty(result) ? "暂无介绍..." : result)
				+ "</body></html>";

		// Loaded with null base and history URLs, using the class's text/html and utf-8 fields for
		// type and decoding.
		webView.loadDataWithBaseURL(null, strHtml, mimeType, encoding, null);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
