/*
 * An activity that reads a goods id from its intent, fetches that item in the background, and
 * shows its price, title, summary, square image and HTML description. A logged-in user can add the
 * item to a local cart database or buy it at once; without a login, a login dialog opens instead,
 * and its success message refreshes the cart button. Buying runs a fixed chain: confirm dialog,
 * contact-details dialog, order built and serialized to JSON, server submission, then payment
 * through AlipayUtils, whose result comes back through mHandler. The fields goods, order, num and
 * body are handed from step to step. One progressDialog spans the async steps and is dismissed
 * either on a failure branch or in mHandler.
 */
package com.belvirix.blife.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.android.msp.AlipayUtils;
import com.alipay.android.msp.Result;
import com.belvirix.blife.R;
import com.belvirix.blife.app.AppContext;
import com.belvirix.blife.bean.BLBusinessOrder;
import com.belvirix.blife.bean.BLGoods;
import com.belvirix.blife.bean.BLOrdersNum;
import com.belvirix.blife.bean.BLShopCarCase;
import com.belvirix.blife.bean.BLShoppingCarOrder;
import com.belvirix.blife.net.service.BLAllianceBusinessService;
import com.belvirix.blife.net.service.BLPayService;
import com.belvirix.blife.net.service.BLSqliteService;
import com.belvirix.blife.util.CreateDialogUtil;
import com.umeng.analytics.MobclickAgent;
import com.lanrilor.activity.ZDevActivity;
import com.lanrilor.annotation.BindID;
import com.lanrilor.app.ZDevAppContext;
import com.lanrilor.app.ZDevAsyncExecutor;
import com.lanrilor.bean.ZDevAlipayBean;
import com.lanrilor.custom.view.NewDataToast;
import com.lanrilor.exception.NetConnectErrorException;
import com.lanrilor.img.ZImgLoaders;
import com.lanrilor.util.DialogBuildUtils;
import com.lanrilor.util.ZDevBeanUtils;
import com.lanrilor.util.ZDevStringUtils;

import java.util.ArrayList;

/**
 * 盟商商品详情页
 */
public class AllianceBusinessCommodityDetailActivity extends ZDevActivity {

	/**
	 * Read from the intent extra "id", defaulting to 0 when it is absent; used both for the
	 * network fetch and for the cart database lookup.
	 */
	private int id;// 商品id
	/**
	 * Stays null until the background fetch succeeds; both button handlers return early while it
	 * is null.
	 */
	private BLGoods goods;
	// 头部
	@BindID(id = R.id.head_return)
	private ImageButton head_return;
	@BindID(id = R.id.head_service)
	private ImageButton head_service;// 购物车
	@BindID(id = R.id.head_title)
	private TextView head_title;
	@BindID(id = R.id.summary)
	private TextView shop_summary;
	@BindID(id = R.id.shop_logo)
	private ImageView shop_logo;
	@BindID(id = R.id.shop_pirc)
	private TextView shop_pirc;
	@BindID(id = R.id.shop_title)
	private TextView shop_title;
	@BindID(id = R.id.shop_webView)
	private WebView webView;
	@BindID(id = R.id.add_shopchar)
	private ImageButton add_shopchar;// 添加到购物车按钮
	@BindID(id = R.id.purchase_btn)
	private ImageButton purchase_btn;// 购买按钮
	/**
	 * Kept as a field so the listeners created in verifyInfo can dismiss the dialog they belong
	 * to.
	 */
	private AlertDialog dialog;
	/**
	 * Passed with encoding to loadDataWithBaseURL in bindDataToView.
	 */
	private final String mimeType = "text/html";
	private final String encoding = "utf-8";
	/**
	 * Built by joinContent on a background thread and serialized to JSON in the following
	 * foreground step.
	 */
	private BLShoppingCarOrder order;
	/**
	 * Server reply to the order submission; its serial_no becomes the payment's out_trade_no in
	 * doPay.
	 */
	private BLOrdersNum num;
	/**
	 * Payment description text built by joinContent, read by doPay.
	 */
	private String body;
	/**
	 * 支付结果消息
	 */
	private Handler mHandler;

	/**
	 * Replaced by both getData and doRequestOut_no. During a purchase it stays up across the
	 * nested tasks until a failure branch, doBuy's catch or mHandler dismisses it.
	 */
	private Dialog progressDialog;

	@Override
	public int initLayoutView() {
		return R.layout.activity_alliance_commoditydetails;
	}

	@Override
	public void initData() {
		// Given to AlipayUtils.doPay in doBuy; msg.obj is expected to hold the raw result string
		// that Result parses.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Result result = new Result((String) msg.obj);
				result.parseResult();

				// Ends the progress dialog opened in doRequestOut_no, whatever the outcome.
				progressDialog.dismiss();
				// 判断支付结果是否可信任
				if (!result.isSignOk) {
					// A failed signature check shows the failure toast regardless of what
					// resultStatus holds.
					NewDataToast.makeText(AllianceBusinessCommodityDetailActivity.this, "支付失败").show();
				} else {
					// 支付成功
					if ("9000".equals(result.resultStatus)) {
						NewDataToast.makeText(AllianceBusinessCommodityDetailActivity.this, "支付成功").show();
					} else if ("6002".equals(result.resultStatus)) {
						NewDataToast.makeText(AllianceBusinessCommodityDetailActivity.this, "网络连接出错,请重试.").show();
					} else {
						// Reached for every signed result whose status is neither "9000" nor
						// "6002".
						NewDataToast.makeText(AllianceBusinessCommodityDetailActivity.this, "支付出错,请重试.").show();
					}
				}

			}
		};

		// 获取屏幕的高度和宽度
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		// 动态设置宽高
		// 设置图片：高度:屏幕宽度
		ViewGroup.LayoutParams para = shop_logo.getLayoutParams();
		// Height set to the screen width so the image area is square when it spans the full width,
		// e.g. 1080 px wide gives 1080 px high; the existing params object is changed before first
		// layout.
		para.height = metric.widthPixels;
		// 头部标题
		head_title.setText("商品信息");
		// 设置购物车图片
		head_service.setImageResource(R.drawable.shopping_car_title);
		// 接收商品id
		id = getIntent().getIntExtra("id", 0);
		// 联网获取商品信息
		getData();
	}

	/**
	 * 登录对话框消息处理
	 */
	private Handler nethandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// LOGINED is the message the login dialog posts on success; only then is the cart button
			// state refreshed for the new user.
			if (msg.what == CreateDialogUtil.LOGINED) {
				initButton();
			}
		}
	};

	/**
	 * 界面监听器
	 */
	@Override
	public void initViewListener() {
		// 返回按钮监听器
		head_return.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AllianceBusinessCommodityDetailActivity.this.finish();// 结束当前活动
			}
		});
		// 购买按钮监听器
		purchase_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AppContext app = (AppContext) AppContext.getInstance();
				// Buying needs the goods loaded, and a logged-in user because joinContent reads
				// app.user.id; otherwise the login dialog is shown instead.
				if (goods == null) {
					return;
				} else if (app.user != null) {
					// Starts the purchase chain showDialog, then verifyInfo, then doRequestOut_no.
					showDialog();
				} else {
					// 跳转到登录界面
					CreateDialogUtil util = new CreateDialogUtil(AllianceBusinessCommodityDetailActivity.this, nethandler);
					util.userLoginDialog();
				}
			}
		});
		add_shopchar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AppContext app = (AppContext) AppContext.getInstance();
				if (goods == null) {
					return;
				} else if (app.user != null) {
					BLSqliteService service = new BLSqliteService(AllianceBusinessCommodityDetailActivity.this);
					// Row is stored per user id. The button is then disabled and its icon swapped
					// so the item cannot be added twice; initButton rebuilds the same state from
					// the database on resume.
					service.insert(goods,app.user.id);
					NewDataToast.makeText(AllianceBusinessCommodityDetailActivity.this, "添加成功！！").show();
					add_shopchar.setClickable(false);
					add_shopchar.setImageResource(R.drawable.activity_alliance_businessdetails_miss);
				} else {
					// 跳转到登录界面
					CreateDialogUtil util = new CreateDialogUtil(AllianceBusinessCommodityDetailActivity.this, nethandler);
					// On a successful login, nethandler calls initButton.
					util.userLoginDialog();
				}
			}
		});
		// 购物车按钮监听器
		head_service.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(AllianceBusinessCommodityDetailActivity.this, ShoppingCarActivity.class));
			}

		});
	}

	/**
	 * (确认购买)弹出方式,显示对话框
	 */
	private void showDialog() {
		// Local variable that shadows the dialog field; only this confirmation box uses it.
		final Dialog dialog = new Dialog(this, R.style.CommonDialog);
		dialog.setContentView(R.layout.zdev_dialog_layout);
		TextView tv_dialog_title = (TextView) dialog.findViewById(R.id.tv_dialog_title);
		tv_dialog_title.setText("确认");
		TextView tv_phone = (TextView) dialog.findViewById(R.id.tv_phone);
		// goods is non-null here because the purchase listener returns early otherwise.
		tv_phone.setText(goods.title + "," + "价格:" + goods.price);
		TextView tv_dialog_hint = (TextView) dialog.findViewById(R.id.tv_dialog_hint);
		String hint ="即将购买:";
		tv_dialog_hint.setText(Html.fromHtml(hint));

		Button ok_btn = (Button) dialog.findViewById(R.id.btn_dialog_ok);
		ok_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The confirmation closes first, then the contact-details dialog opens.
				verifyInfo();
			}
		});
		Button calcel_btn = (Button) dialog.findViewById(R.id.btn_dialog_cancel);
		calcel_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * Asks the database whether this goods id is already stored for the current user: true leaves
	 * the button disabled with the "miss" icon, false enables it. With no user logged in, the
	 * button is left as it is. Running from onResume means items removed in the cart screen become
	 * addable again on return.
	 */
	public void initButton() {

		AppContext app = (AppContext) AppContext.getInstance();
		if (app.user != null) {
			// true ----> 数据库里面存在
			BLSqliteService sqliteService = new BLSqliteService(this);
			// Both ids are passed as strings, e.g. goods 42 and user 7 become "42" and "7".
			boolean isClick = sqliteService.getOne(id + "", app.user.id + "");
			if (isClick) {
				add_shopchar.setClickable(false);
				add_shopchar.setImageResource(R.drawable.activity_alliance_businessdetails_miss);
			} else {
				add_shopchar.setClickable(true);
				add_shopchar.setImageResource(R.drawable.activity_alliance_businessdetails_btn);
			}
		}

	}

	/**
	 * 网络连接获取商品信息
	 */
	public void getData() {
		// Not cancelable by an outside touch; doForegroundTask dismisses it for both statuses.
		progressDialog = new DialogBuildUtils(this, DialogBuildUtils.DialogStyle.ProgressDialog).create();
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();

		new ZDevAsyncExecutor() {

			@Override
			public void doForegroundTask(int status) {
				// Runs on the UI thread after doBackgroundTask; OK means goods was loaded, FAIL
				// means network error or no goods, in which case the views stay empty.
				progressDialog.dismiss();
				
				if (status == OK) {
					// Price string gets a yen prefix, e.g. "12.5" is shown as "￥12.5".
					shop_pirc.setText("￥" + goods.price);
					shop_title.setText(goods.title);
					bindDataToView(goods.content);
					shop_summary.setText(goods.summary);
					// ImageView加载url图片
					ZImgLoaders.with(AllianceBusinessCommodityDetailActivity.this).prepare().errorLoadImg(R.drawable.loadingpici)
							.load(goods.thumb).into(shop_logo).start();
				}
			}

			@Override
			public int doBackgroundTask() {
				try {
					BLAllianceBusinessService service = new BLAllianceBusinessService();
					// Assigned on the background thread and read in doForegroundTask, which runs
					// after it.
					goods = service.doGetGoodsInfo(id);
					if (goods != null) {
						return OK;
					}
				} catch (NetConnectErrorException e) {
					// The error toast is shown and the task falls through to return FAIL.
					e.showErrorToast();
				}
				return FAIL;
			}
		}.execute();
	}

	/**
	 * 内容区内容 绑定到View上
	 * 
	 * @param content
	 */
	private void bindDataToView(String content) {

		webView.getSettings().setJavaScriptEnabled(true);

		WebSettings settings = webView.getSettings();
		// Single-column layout, a wide viewport and overview mode together make the page open
		// scaled to the view width, while zoom stays available.
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		settings.setSupportZoom(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);

		// Content is wrapped in a fixed HTML skeleton; null or empty content is replaced by the
		// placeholder "暂无介绍...".
		String c = "<!DOCTYPE html PUBLIC -//W3C//DTD XHTML 1.0 Transitional//E" + "Nhttp://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd>"
				+ "<html xmlns=http://www.w3.org/1999/xhtml><head><meta http-equiv=Content-Type" + " content=text/html; charset=utf-8/>"
				+ "<meta name='viewport' content='width=decice-width,uer-scalable=no'>" + "<body>" + (ZDevStringUtils.isEmpty(content) ? "暂无介绍..."
				: content) + "</body></html>";

		// A null base URL means relative references inside the content have no site to resolve
		// against.
		webView.loadDataWithBaseURL(null, c, mimeType, encoding, null);
	}

	// 校验信息
	private void verifyInfo() {
		dialog = new AlertDialog.Builder(this).create();
		// show() comes before window.setContentView so the custom layout replaces the one the
		// AlertDialog installs when it is shown.
		dialog.show();
		Window window = dialog.getWindow();
		// 设置窗口的内容页面,pop_verify.xml文件中定义view内容
		View view = getLayoutInflater().inflate(R.layout.pop_verify, null);
		window.setContentView(view);
		window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// AlertDialog sets this flag when its own content needs no input, which keeps the soft
		// keyboard away from the EditTexts; clearing it lets them take typing.
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		AppContext app = (AppContext) AppContext.getInstance();
		final EditText infor_name = (EditText) window.findViewById(R.id.infor_name);
		final EditText infor_cel = (EditText) window.findViewById(R.id.infor_cel);
		final EditText infor_add = (EditText) window.findViewById(R.id.infor_add);
		// Prefills the fields from the logged-in profile; any field with an empty value shows a
		// prompt hint instead.
		if (app.user != null) {
			if (!ZDevStringUtils.isEmpty(app.user.name)) {
				infor_name.setText(app.user.name);
			} else {
				infor_name.setHint("请输入您的姓名");
			}
			if (!ZDevStringUtils.isEmpty(app.user.tel)) {
				infor_cel.setText(app.user.tel);
			} else {
				infor_cel.setHint("请输入您的手机号码");
			}
			if (!ZDevStringUtils.isEmpty(app.user.address)) {
				infor_add.setText(app.user.address);
			} else {
				infor_add.setHint("请输入您的地址");
			}
		}

		// 监听器
		ImageButton head_return = (ImageButton) window.findViewById(R.id.head_return);
		Button chooseOK_btn = (Button) window.findViewById(R.id.chooseOK_btn);
		head_return.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		chooseOK_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// All three fields must be non-empty; if any is empty, the click does nothing and
				// the dialog stays open.
				if (!ZDevStringUtils.isEmpty(infor_name.getText().toString()) && !ZDevStringUtils.isEmpty(infor_add.getText().toString())
						&& !ZDevStringUtils.isEmpty(infor_cel.getText().toString())) {
					// An invalid number shows a toast and focuses the phone field, leaving the
					// dialog open for correction.
					if (!ZDevStringUtils.validateMobileNO(infor_cel.getText().toString())) {
						NewDataToast.makeText(AllianceBusinessCommodityDetailActivity.this, "您输入的手机号码格式有误.").show();
						infor_cel.requestFocus();
					} else {
						// The raw field texts are passed on and the dialog closes while the
						// request runs.
						doRequestOut_no(infor_name.getText().toString(), infor_add.getText().toString(), infor_cel.getText().toString());
						dialog.dismiss();
					}
				}

			}
		});
	}

	/**
	 * 点击 A.订单确认(购买的商品,购买的人,商品总价)->出订单,订单提交 B.支付 创建订单号
	 * 
	 * @param name
	 * @param address
	 * @param tel
	 */
	public void doRequestOut_no(final String name, final String address, final String tel) {

		// This progress dialog is not dismissed by this method; it stays until the payment chain
		// ends.
		progressDialog = new DialogBuildUtils(this, DialogBuildUtils.DialogStyle.ProgressDialog).create();
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();

		new ZDevAsyncExecutor() {

			@Override
			public int doBackgroundTask() {
				// joinContent runs off the UI thread. The fixed return value of 1 is not checked
				// by doForegroundTask.
				joinContent(name, address, tel);
				return 1;
			}

			@Override
			public void doForegroundTask(int status) {
				// 转成json
				final String json = ZDevBeanUtils.bean2Json(order);
				Log.i("TAG", json);

				new ZDevAsyncExecutor() {
					@Override
					public int doBackgroundTask() {
						BLPayService service = new BLPayService();
						num = service.pay_bussiness_goods(json);
						Log.i("TAG", (num != null ? num.info : null) + "....");
						// A null reply maps to 0, and only a server status of 1 continues to
						// doPay; anything else shows the failure toast.
						return num != null ? num.status : 0;
					}

					@Override
					public void doForegroundTask(int status) {
						if (status == 1) {
							doPay();
						} else {
							progressDialog.dismiss();
							NewDataToast.makeText(AllianceBusinessCommodityDetailActivity.this, "支付失败,请重试.").show();
						}

					}
				}.execute();
			}

		}.execute();

	}

	/**
	 * 获取支付私钥-->开始支付
	 */
	private void doPay() {

		final ZDevAlipayBean aliBean = new ZDevAlipayBean();
		// The server-issued serial number is used as the trade number.
		aliBean.out_trade_no = num.serial_no;
		System.out.println("theco:" + num.serial_no);
		aliBean.subject = "订单付款";
		aliBean.body = body;
		// One unit at goods.price, the same figure joinContent put in the order amount.
		aliBean.total_fee = String.valueOf(goods.price);
		aliBean.notify_url = "http://app.shop.example/api/order_notifyurl";
		aliBean.return_url = "http://app.shop.example/api/order_returnurl";

		// Keys are cached on AppContext: they are fetched only while null, and later payments skip
		// the network call.
		if (AppContext.getInstance().alipayKeys == null) {
			new ZDevAsyncExecutor() {

				@Override
				public void doForegroundTask(int status) {
					if (status == OK) {
						doBuy(aliBean);
					} else {
						progressDialog.dismiss();
						NewDataToast.makeText(AllianceBusinessCommodityDetailActivity.this, "支付失败,请重试.").show();
					}
				}

				@Override
				public int doBackgroundTask() {
					int i = FAIL;
					try {
						BLPayService service = new BLPayService();
						ZDevAppContext.AlipayKeys alipayKeys = service.getAlipay();
						if (alipayKeys != null) {
							// Stored before returning OK so doBuy, and later purchases, find them
							// in place.
							AppContext.getInstance().alipayKeys = alipayKeys;
							i = OK;
						}
					} catch (NetConnectErrorException e) {
						e.showErrorToast();
						i = FAIL;
					}
					return i;
				}

			}.execute();
		} else {
			doBuy(aliBean);
		}

	}

	private void doBuy(ZDevAlipayBean aliBean) {
		try {
			// On success the result arrives later in mHandler, which dismisses the progress
			// dialog.
			AlipayUtils.doPay(aliBean, this, mHandler);
		} catch (Exception e) {
			// Any exception from starting payment ends the chain here with the dialog closed and
			// an error toast.
			e.printStackTrace();
			progressDialog.dismiss();
			NewDataToast.makeText(AllianceBusinessCommodityDetailActivity.this, "支付出错.").show();
		}
	}

	/**
	 * 填充字段，订单字段内容
	 * 
	 * @param name
	 * @param address
	 * @param tel
	 */
	public void joinContent(String name, String address, String tel) {
		// Needs goods and app.user to be non-null. goods.id and goods.business_id go through
		// Integer.parseInt and goods.price through Double.parseDouble, so non-numeric strings
		// throw NumberFormatException on the background thread.
		AppContext app = (AppContext) AppContext.getInstance();

		order = new BLShoppingCarOrder();// 创建订单对象
		order.userid = app.user.id;
		order.receiver = name;
		order.address = address;
		order.mobile = tel;
		order.businessOrderList = new ArrayList<BLBusinessOrder>();

		BLShopCarCase cases = new BLShopCarCase();
		cases.goods_id= Integer.parseInt(goods.id);
		cases.title =goods.title;
		// Quantity is fixed at 1, so the merchant order amount equals the unit price, e.g. price
		// "12.5" gives cases.price 12.5 and border.amount 12.5.
		cases.quantity = 1;
		cases.price = Double.parseDouble(goods.price);
		
		String title = cases.title;
		double price = cases.price;
		
		BLBusinessOrder border = new BLBusinessOrder();
		border.store_id = Integer.parseInt(goods.business_id);
		border.goodlist = new ArrayList<BLShopCarCase>();

		border.goodlist.add(cases);
		
		border.amount = cases.price;
		order.businessOrderList.add(border);// 添加商家的总订单对象
		
		// For title "Tea" at 12.5, body becomes "订单详情:Tea-￥12.5,,".
		body = "订单详情:" + title + "-￥" + price + ",,";
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshes the cart button whenever the screen returns, such as from the cart screen.
		initButton();
		// Paired with the MobclickAgent.onPause call in onPause so the analytics session spans
		// this screen's visible time.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
