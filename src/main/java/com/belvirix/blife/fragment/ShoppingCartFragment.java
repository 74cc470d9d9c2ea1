/*
 * Shows the current user's shopping cart, read from local SQLite into a list adapter, above a
 * slideshow of recommended goods that is first drawn from a disk cache and then refreshed from the
 * network. Checkout runs as a chain: the buy button opens verifyInfo's contact dialog,
 * doRequestOut_no builds the order through joinContent and posts it as JSON, doPay prepares the
 * Alipay bean (fetching keys if needed), doBuy launches payment, and mHandler reports the outcome.
 * The steps pass data through shared fields rather than parameters: order and body from
 * joinContent, num from the pay service, and countFee from the adapter's setSummation call. A
 * single non-cancelable progressDialog spans the whole chain and is dismissed on each terminal
 * path.
 */
package com.belvirix.blife.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.android.msp.AlipayUtils;
import com.alipay.android.msp.Result;
import com.belvirix.blife.R;
import com.belvirix.blife.adapter.BargainPriceImgFlowAdapter;
import com.belvirix.blife.adapter.ShoppingCartAdapter;
import com.belvirix.blife.app.AppContext;
import com.belvirix.blife.bean.BLBusinessOrder;
import com.belvirix.blife.bean.BLGoods;
import com.belvirix.blife.bean.BLOrdersNum;
import com.belvirix.blife.bean.BLShopCarCase;
import com.belvirix.blife.bean.BLShopingCarDBCase;
import com.belvirix.blife.bean.BLShoppingCarOrder;
import com.belvirix.blife.net.service.BLPayService;
import com.belvirix.blife.net.service.BLSalepriceService;
import com.belvirix.blife.net.service.BLSqliteService;
import com.umeng.analytics.MobclickAgent;
import com.lanrilor.annotation.BindID;
import com.lanrilor.app.ZDevAppContext;
import com.lanrilor.app.ZDevAsyncExecutor;
import com.lanrilor.app.ZDevCaches;
import com.lanrilor.bean.ZDevAlipayBean;
import com.lanrilor.custom.view.CircleFlowIndicator;
import com.lanrilor.custom.view.NewDataToast;
import com.lanrilor.custom.view.ViewFlow;
import com.lanrilor.custom.view.ZDevListView;
import com.lanrilor.exception.NetConnectErrorException;
import com.lanrilor.fragment.ZDevFragment;
import com.lanrilor.util.DialogBuildUtils;
import com.lanrilor.util.ZDevBeanUtils;
import com.lanrilor.util.ZDevStringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页-购物车页面
 * 
 */
public class ShoppingCartFragment extends ZDevFragment {
	/**
	 * Buy button; initData makes it clickable only when the cart query returns rows, and its click
	 * starts checkout.
	 */
	@BindID(id = R.id.shopping_buy)
	private TextView shopping_buy;
	// 全局ListView
	@BindID(id = R.id.shopping_listview)
	private ZDevListView shopping_listview;
	// 合计
	@BindID(id = R.id.summation)
	private TextView summation;
	// viewflow
	@BindID(id = R.id.main_viewflow)
	private ViewFlow main_viewflow;
	// circleflowindic
	@BindID(id = R.id.main_viewflowindic)
	private CircleFlowIndicator main_viewflowindic;
	// 圆点布局
	@BindID(id = R.id.viewflowindic_linear)
	private LinearLayout viewflowindic_Linear;
	// 进度对话框
	private Dialog progressDialog;
	// 定义一个AlertDialog
	private AlertDialog dialog;
	// 数据库查询出的数据
	private List<BLShopingCarDBCase> list = null;
	// 当前主界面的adapter
	private ShoppingCartAdapter adapter;
	// 首次进入显示
	private boolean isFrist = true;
	// 合计总金额
	private double countFee;
	// 购物单内容
	private String body;
	// 购物单对象
	private BLShoppingCarOrder order;
	// 购物单返回对象
	private BLOrdersNum num;
	// 当前轮换的幻灯片集合
	private ArrayList<BLGoods> goodslist = null;

	@Override
	public int initLayoutView() {
		return R.layout.activity_shopping_cart;
	}

	@Override
	public void initViewListener() {
		// 立即购买按钮的点击事件
		shopping_buy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null adapter means no rows have ever been loaded (no user, or an empty cart),
				// so both cases get the same empty-cart toast.
				if (adapter == null || adapter.listItems.size() == 0) {
					NewDataToast.makeText(
							ShoppingCartFragment.this.getActivity(), "您还没有商品.")
							.show();
				} else {
					AppContext app = (AppContext) AppContext.getInstance();
					// Login is required because joinContent reads app.user.id for the order.
					if (app.user == null) {
						NewDataToast
								.makeText(
										ShoppingCartFragment.this.getActivity(),
										"请先登录，再进行操作。。。").show();
					} else {
						verifyInfo();
					}
				}
			}
		});
	}

	@Override
	public void initData() {
		// 首先从缓存对象中取出图片链接
		goodslist = (ArrayList<BLGoods>) ZDevCaches.get(getActivity(),
				"slideCache").getObject("gainprice");
		// 轮播加载
		if (goodslist != null)
			doSlide();
		// 开启线程获取轮播图片路径
		getData();
		// Cart rows are keyed by user id, so nothing is read without a logged-in user; the
		// slideshow above still loads either way.
		AppContext app = (AppContext) AppContext.getInstance();
		if (app.user != null) {
			// 获取数据库中的数据
			BLSqliteService blSqliteService = new BLSqliteService(getActivity());
			// 按当前用户id查询
			Cursor cursor = blSqliteService.getData("" + app.user.id);
			try {
				// 将cursor转list
				list = ZDevBeanUtils.cursor2BeanList(cursor,
						BLShopingCarDBCase.class);
				// 判断购物车现在是否为空
				if (list.size() == 0) {
					// isFrist is shared with the logged-out branch, so the prompt toast appears at
					// most once per fragment instance, whichever branch reaches it first.
					if (isFrist) {
						isFrist = false;
						NewDataToast
								.makeText(getActivity(),
										"还没有中意的商品，赶紧去精选特价中寻找你最爱的商品吧。")
								.show();
					}
					// 设置购物车为空时的提示
					shopping_buy.setClickable(false);
					shopping_listview.finishedLoad("购物车是空的");
				} else {
					shopping_buy.setClickable(true);
					// When the adapter is reused, its running sum and first flag are reset before
					// the freshly queried rows replace its items.
					if (adapter != null) {
						adapter.sum = 0.00;
						adapter.listItems = list;
						adapter.isFirst = true;
						shopping_listview.setVisibility(View.VISIBLE);
						shopping_listview.finishedLoad("已显示全部");
					} else {
						shopping_listview.finishedLoad("已显示全部");
						// 设置适配器
						adapter = new ShoppingCartAdapter(
								ShoppingCartFragment.this, list);
						shopping_listview.setAdapter(adapter);
					}
				}
				cursor.close();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (java.lang.InstantiationException e) {
				e.printStackTrace();
			}
		} else {
			// 用户未登陆(登录与未登录同时弹出)
			if (isFrist) {
				isFrist = false;
				NewDataToast.makeText(getActivity(), "还没有中意的商品，赶紧去精选特价中寻找你最爱的商品吧。").show();
			}
		}
	}

	/**
	 * 获取轮播图片的方法
	 */
	private void getData() {
		// On success the fetched list replaces the "gainprice" cache entry, so the next initData
		// can show it immediately; on a network error a toast is shown, FAIL is returned and the
		// slides already shown stay.
		new ZDevAsyncExecutor() {

			@Override
			public void doForegroundTask(int status) {
				if (status == OK && goodslist != null) {
					doSlide();
				}
			}

			@Override
			public int doBackgroundTask() {
				try {
					BLSalepriceService salepriceService = new BLSalepriceService();
					// 当前轮播的幻灯片
					goodslist = salepriceService
							.getRecommendGoods();
					if (goodslist != null) {
						ZDevCaches cache = ZDevCaches.get(getActivity(),
								"slideCache");
						cache.remove("gainprice");
						cache.put("gainprice", goodslist);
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
	 * 用来提供给适配器方法合计金额
	 * 
	 * @param price
	 */
	public void setSummation(double price) {
		// countFee later becomes the Alipay total_fee, so the total the adapter reports here is
		// the amount charged. Because it is built by string concatenation, 12.5 shows as
		// "合计：￥12.5" and 10 as "合计：￥10.0".
		countFee = price;
		summation.setText("合计：￥" + price);
	}

	/**
	 * 创建一个AlertDialog
	 */
	private void verifyInfo() {
		// The dialog is shown before its window content is replaced, so the custom pop_verify
		// layout takes the place of the AlertDialog's default content.
		dialog = new AlertDialog.Builder(ShoppingCartFragment.this.getActivity())
				.create();
		dialog.show();
		Window window = dialog.getWindow();
		View view = ShoppingCartFragment.this.getActivity()
				.getLayoutInflater().inflate(R.layout.pop_verify, null);
		window.setContentView(view);
		// 设置对话框的大小
		window.setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// 允许对话框中弹出输入法
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		// 获取当前用户的模型用来验证填充信息
		AppContext app = (AppContext) AppContext.getInstance();
		// 收货人
		final EditText infor_name = (EditText) window
				.findViewById(R.id.infor_name);
		// 手机号
		final EditText infor_cel = (EditText) window
				.findViewById(R.id.infor_cel);
		// 地址
		final EditText infor_add = (EditText) window.findViewById(R.id.infor_add);
		// 验证信息的头部返回按钮
		ImageButton head_return = (ImageButton) window
				.findViewById(R.id.head_return);
		Button chooseOK_btn = (Button) window.findViewById(R.id.chooseOK_btn);
		// 判断当前用户的信息，有什么填充什么
		if (app.user != null) {
			// 名字
			if (!ZDevStringUtils.isEmpty(app.user.name)) {
				infor_name.setText(app.user.name);
			} else {
				infor_name.setHint("请输入您的姓名");
			}
			// 电话
			if (!ZDevStringUtils.isEmpty(app.user.tel)) {
				infor_cel.setText(app.user.tel);
			} else {
				infor_cel.setHint("请输入您的手机号码");
			}
			// 地址
			if (!ZDevStringUtils.isEmpty(app.user.address)) {
				infor_add.setText(app.user.address);
			} else {
				infor_add.setHint("请输入您的地址");
			}
		}
		// 点击返回，退出该对话框
		head_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// 确认信息后提交订单
		chooseOK_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// All three fields must be non-empty; otherwise the click does nothing and shows
				// no message.
				if (!ZDevStringUtils.isEmpty(infor_name.getText().toString())
						&& !ZDevStringUtils.isEmpty(infor_add.getText()
								.toString())
						&& !ZDevStringUtils
								.isEmpty(infor_cel.getText().toString())) {
					if (!ZDevStringUtils.validateMobileNO(infor_cel.getText()
							.toString())) {
						// 手机号码格式验证失败
						NewDataToast.makeText(getActivity(), "您输入的手机号码格式有误.")
								.show();
						infor_cel.requestFocus();
					} else {
						// 信息填写完整时开始支付
						doRequestOut_no(infor_name.getText().toString(),
								infor_add.getText().toString(), infor_cel.getText()
										.toString());
						// The contact dialog closes as soon as the order request starts, and the
						// progress dialog takes its place.
						dialog.dismiss();
					}
				}
			}
		});
	}

	/**
	 * 处理幻灯片
	 */
	private void doSlide() {
		// 轮播控件的适配器
		main_viewflow.setAdapter(new BargainPriceImgFlowAdapter(getActivity(),
				goodslist));
		// 轮播图
		main_viewflow.setmSideBuffer(goodslist.size());
		// The indicator is given the screen width in pixels and the slide count, which it uses to
		// lay out its dots.
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		main_viewflowindic.setCircleCount(dm.widthPixels,
				goodslist.size());
		main_viewflow.setFlowIndicator(main_viewflowindic);
		// 设置轮播间隔
		main_viewflow.setTimeSpan(5000L);
		// 设置轮播
		main_viewflow.setSelection(0);
		// Auto-rotation every 5000 ms starts only when there are at least two slides.
		if (goodslist.size() > 1)
			main_viewflow.startAutoFlowTimer();
	}

	/**
	 * 支付中心
	 */
	public void doRequestOut_no(final String name, final String address,
			final String tel) {
		// 初始化dialog
		progressDialog = new DialogBuildUtils(getActivity(),
				DialogBuildUtils.DialogStyle.ProgressDialog).setMessage(
				"正在结算,请稍后...").create();
		// The dialog cannot be cancelled, so it stays up until a failed status, a failed key
		// fetch, a doBuy exception or mHandler dismisses it.
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
		// 请求网络
		new ZDevAsyncExecutor() {

			// joinContent runs off the main thread and fills order and body. Because this always
			// returns 1, the foreground step runs unconditionally.
			@Override
			public int doBackgroundTask() {
				// 包裹这个订单,联系信息
				joinContent(name, address, tel);
				return 1;
			}

			@Override
			public void doForegroundTask(int status) {
				// 将订单转jsonString
				final String json = ZDevBeanUtils.bean2Json(order);
				// 执行支付
				new ZDevAsyncExecutor() {

					@Override
					public int doBackgroundTask() {
						BLPayService service = new BLPayService();
						// 获取支付的流水号
						num = service.pay_bussiness_goods(json);
						if (num != null) {
							// Only a server status of 1 continues to doPay; a null response is
							// mapped to 0 and reported as a payment failure.
							return num.status;
						}
						return 0;
					}

					@Override
					public void doForegroundTask(int status) {
						if (status == 1) {
							doPay();
						} else {
							progressDialog.dismiss();
							NewDataToast.makeText(getActivity(), "支付失败,请重试.")
									.show();
						}
					}
				}.execute();
			}
		}.execute();
	}

	/**
	 * 支付
	 */
	private void doPay() {
		// The trade number comes from the serial number num received in the previous step, and
		// total_fee comes from the adapter's total in countFee, not from the per-store amounts
		// computed in joinContent.
		final ZDevAlipayBean aliBean = new ZDevAlipayBean();
		// 流水号
		aliBean.out_trade_no = num.serial_no;
		aliBean.subject = "订单付款";
		aliBean.body = body;
		aliBean.total_fee = String.valueOf(countFee);
		aliBean.notify_url = "http://app.shop.example/api/order_notifyurl";
		aliBean.return_url = "http://app.shop.example/api/order_returnurl";
		// 判断是否包含支付的秘钥，没有则获取
		if (AppContext.getInstance().alipayKeys == null) {
			new ZDevAsyncExecutor() {
				@Override
				public void doForegroundTask(int status) {
					if (status == OK) {
						doBuy(aliBean);
					} else {
						progressDialog.dismiss();
						NewDataToast.makeText(getActivity(), "支付失败,请重试.")
								.show();
					}
				}

				@Override
				public int doBackgroundTask() {
					try {
						BLPayService service = new BLPayService();
						ZDevAppContext.AlipayKeys alipayKeys = service
								.getAlipay();
						if (alipayKeys != null) {
							AppContext.getInstance().alipayKeys = alipayKeys;
							return OK;
						}
					} catch (NetConnectErrorException e) {
						e.showErrorToast();
						return FAIL;
					}
					return FAIL;
				}
			}.execute();
		} else {
			// 执行支付
			doBuy(aliBean);
		}
	}

	/**
	 * 执行支付
	 */
	private void doBuy(ZDevAlipayBean aliBean) {
		// When doPay succeeds, its result arrives later through mHandler. If it throws instead,
		// the progress dialog is dismissed here with an error toast.
		try {
			// start the pay.
			AlipayUtils.doPay(aliBean, getActivity(), mHandler);
		} catch (Exception e) {
			e.printStackTrace();
			progressDialog.dismiss();
			NewDataToast.makeText(getActivity(), "支付出错.").show();
		}
	}

	/**
	 * 获取订单内容,并添加至订单对象中
	 */
	public void joinContent(String name, String address, String tel) {
		// 获取当前用户
		AppContext app = (AppContext) AppContext.getInstance();
		// Builds a new order on each call. Cart rows are grouped into one BLBusinessOrder per
		// business_id, kept in first-seen order, each with amount equal to the sum of price times
		// quantity. For example, rows (store 3, price 5, qty 2), (store 7, 4, 1) and (store 3,
		// 1.5, 2) give store 3 with two goods and amount 13, then store 7 with amount 4.
		order = new BLShoppingCarOrder();
		// 封装订单对象中的用户id
		order.userid = app.user.id;
		// 封装收件人名字
		order.receiver = name;
		// 封装收件人地址
		order.address = address;
		// 封装收件人手机号
		order.mobile = tel;
		// 封装一个订单中的集合
		order.businessOrderList = new ArrayList<BLBusinessOrder>();
		// Reads the adapter's current rows; this local variable shadows the field of the same
		// name.
		List<BLShopingCarDBCase> list = adapter.listItems;
		StringBuilder builder = new StringBuilder();
		builder.append("订单详情:");
		for (int i = 0; i < list.size(); i++) {
			BLShopingCarDBCase dbcase = list.get(i);
			BLShopCarCase cases = new BLShopCarCase();
			// 封装商品id
			cases.goods_id = dbcase.id;
			// 封装商品name
			cases.title = dbcase.title;
			// 封装商品数量
			cases.quantity = dbcase.counts;
			// 封装商品价格
			cases.price = dbcase.price;
			// 拼接订单描述
			builder.append(cases.title);
			builder.append("-￥");
			builder.append(cases.price);
			// Each item in body ends with ",,". The finished string becomes the Alipay body,
			// prefixed by "订单详情:".
			builder.append(",,");
			// 判断集合中是否包含当前集合的store id
			if (order.businessOrderList.size() != 0) {
				// 当前的发货单不为空
				boolean isAdded = false;
				for (int j = 0; j < order.businessOrderList.size(); j++) {
					BLBusinessOrder border = order.businessOrderList.get(j);
					// The first store whose store_id matches the row's business_id receives the
					// item, and the break stops the scan there.
					if (border.store_id == dbcase.business_id) {
						// 将对象添加到此集合中
						border.goodlist.add(cases);
						// 追加金额
						border.amount += cases.price * cases.quantity;
						isAdded = true;
						break;
					}
				}
				if (!isAdded) {
					// 不存在，插入新集合
					BLBusinessOrder border = new BLBusinessOrder();
					// 赋值business_id
					border.store_id = dbcase.business_id;
					// 新建集合
					border.goodlist = new ArrayList<BLShopCarCase>();
					// 插入当前内容
					border.goodlist.add(cases);
					border.amount = cases.price * cases.quantity;
					// 添加进集合中
					order.businessOrderList.add(border);
				}
			} else {
				// 当前发货单为空
				BLBusinessOrder border = new BLBusinessOrder();
				// 赋值business_id
				border.store_id = dbcase.business_id;
				// 新建集合
				border.goodlist = new ArrayList<BLShopCarCase>();
				// 插入当前内容
				border.goodlist.add(cases);
				border.amount = cases.price * cases.quantity;
				// 添加进集合中
				order.businessOrderList.add(border);
			}
		}
		// body is read later by doPay, so joinContent must run before payment begins, as the chain
		// in doRequestOut_no guarantees.
		body = builder.toString();
	}

	/**
	 * 处理alipay回复的handler
	 */
	private Handler mHandler = new Handler() {
		// msg.obj is the raw reply string from AlipayUtils. The progress dialog closes for every
		// reply, and the signature check comes before any resultStatus comparison.
		@Override
		public void handleMessage(Message msg) {
			// 封装result
			Result result = new Result((String) msg.obj);
			// 进行解析
			result.parseResult();
			// 关闭ProgressDialog
			progressDialog.dismiss();
			// 对比返回结果是否与预期数据相符
			if (!result.isSignOk) {
				NewDataToast.makeText(getActivity(), "支付失败").show();
			} else {// 签名正确
				// Only the status string "9000" is reported as success; "6002" gets the
				// network-error toast and every other value gets the generic error toast.
				if ("9000".equals(result.resultStatus)) {
					NewDataToast.makeText(getActivity(), "支付成功").show();
				} else if ("6002".equals(result.resultStatus)) {
					NewDataToast.makeText(getActivity(), "网络连接出错,请重试.")
							.show();
				} else {
					NewDataToast.makeText(getActivity(), "支付出错,请重试.").show();
				}
			}
		}
	};

	@Override
	public void onResume() {
		// Page tracking starts here and ends in onPause under the same name, so each visible
		// period is counted once.
		super.onResume();
		// 开启友盟统计
		MobclickAgent.onPageStart("购物车");
	}

	@Override
	public void onPause() {
		super.onPause();
		// 关闭友盟统计
		MobclickAgent.onPageEnd("购物车");
	}
}
