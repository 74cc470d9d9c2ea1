/*
 * Shows the signed-in owner's property-fee status and lets them pay any arrears, plus an optional
 * prepayment, through Alipay. On each resume it fills in the owner header and loads the property
 * record in the background. bindData then works out the months owed, the arrears and the
 * prepayment prices, and fills the spinner. The spinner listener turns the chosen option into
 * countFee and feeMonth. The pay button sends these to the server to create an order; doPay
 * fetches payment keys if needed, and doBuy hands off to AlipayUtils, whose result returns through
 * mHandler.
 */
package com.belvirix.blife.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alipay.android.msp.AlipayUtils;
import com.alipay.android.msp.Result;
import com.belvirix.blife.R;
import com.belvirix.blife.activity.MyInfoActivity;
import com.belvirix.blife.activity.WuyePaymentActivity;
import com.belvirix.blife.app.AppContext;
import com.belvirix.blife.bean.BLMyProperty;
import com.belvirix.blife.bean.BLOrdersNum;
import com.belvirix.blife.bean.BLPropertyPay;
import com.belvirix.blife.net.service.BLCommunityService;
import com.belvirix.blife.net.service.BLPayService;
import com.umeng.analytics.MobclickAgent;
import com.lanrilor.annotation.BindID;
import com.lanrilor.app.ZDevAppContext;
import com.lanrilor.app.ZDevAsyncExecutor;
import com.lanrilor.bean.ZDevAlipayBean;
import com.lanrilor.custom.view.NewDataToast;
import com.lanrilor.exception.NetConnectErrorException;
import com.lanrilor.fragment.ZDevFragment;
import com.lanrilor.img.ZImgLoaders;
import com.lanrilor.util.DialogBuildUtils;
import com.lanrilor.util.ZDevStringUtils;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PropertyCostsFragment extends ZDevFragment {
	@BindID(id = R.id.property_tag_tv)
	private TextView property_tag_tv;

	@BindID(id = R.id.pro_user_img)
	private ImageView pro_user_img;
	// 业主姓名
	@BindID(id = R.id.pro_username_tv)
	private TextView pro_username_tv;
	// 业主联系方式
	@BindID(id = R.id.pro_phone_tv)
	private TextView pro_phone_tv;
	// 业主地址
	@BindID(id = R.id.pro_adrre_tv)
	private TextView pro_adrre_tv;
	// 业主地点
	@BindID(id = R.id.pro_area_tv)
	private TextView pro_area_tv;
	// 物业费提示语
	@BindID(id = R.id.pro_hintwuye_tv)
	private TextView pro_hintwuye_tv;
	// 物业费
	@BindID(id = R.id.pro_fee_count)
	private TextView pro_fee_count;

	@BindID(id = R.id.wuye_spinner)
	private Spinner wuye_spinner;
	// 拨打电话
	@BindID(id = R.id.cell_phone)
	private ImageView cell_phone;
	// 缴纳物业费
	@BindID(id = R.id.pro_payment)
	private ImageView pro_payment;
	// 缴费详情
	@BindID(id = R.id.paymentDetail)
	private ImageButton paymentDetail;
	// 转菊花
	private Dialog progressDialog;
	// 业主物业信息
	private BLMyProperty myProperty = null;
	// 默认的缴费金额
	private double currentPropertyFee = 0.0;
	// 最后的缴费金额
	private double countFee = 0.0;
	// 一年的物业费
	private double ayearPropertyFee = 0.0;
	// 半年的物业费
	private double banyearPropertyFee = 0.0;
	// 季度的物业费
	private double quarterPropertyFee = 0.0;
	// 要缴纳的月份数
	private int feeMonth = 0;
	// 欠费的月份
	private int qianMonth = 0;
	// 订单
	private BLOrdersNum ordersNum = null;

	@Override
	public int initLayoutView() {
		return R.layout.fragment_property_costs;
	}

	@Override
	public void initData() {
		// 设置标题
		property_tag_tv.setText("我的物业费");
	}

	// 初始化基础数据
	private void initUserData() {
		final AppContext app = (AppContext) AppContext.getInstance();
		// The dialog is kept in the shared progressDialog field, which the pay flow later
		// replaces. It stays up until the background load reports back and cannot be dismissed by
		// tapping outside.
		progressDialog = new DialogBuildUtils(getActivity(),
				DialogBuildUtils.DialogStyle.ProgressDialog).create();
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
		// 设置业主详细信息
		if (!ZDevStringUtils.isEmpty(app.user.avatar)) {
			ZImgLoaders.with(getActivity()).prepare()
					.errorLoadImg(R.drawable.loadingpicz).load(app.user.avatar)
					.into(pro_user_img).start();
		}
		pro_username_tv.setText(app.user.name);
		pro_phone_tv.setText("(" + app.user.tel + ")");
		// The background task returns 1 when a property record came back, 0 when the service
		// returned null, and -1 on a network error. For -1 the foreground step only closes the
		// dialog.
		new ZDevAsyncExecutor() {
			@Override
			public void doForegroundTask(int status) {
				progressDialog.dismiss();
				if (status == 1) {// 成功
					bindData();
				} else if (status == 0) {
					// Without a property record there is nothing to bill, so the pay button is
					// disabled and the user either completes their profile or leaves.
					pro_payment.setClickable(false);
					AlertDialog dialog = new AlertDialog.Builder(getActivity())
							.setTitle("提示:")
							.setMessage("你还没有入住信息，无法交费,请先完善个人资料")
							.setPositiveButton("去完善",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
											// Request code 1 opens the profile screen. When the
											// user returns, onResume runs initUserData again and
											// reloads the record.
											startActivityForResult(new Intent(
													getActivity(),
													MyInfoActivity.class), 1);
										}
									})
							.setNegativeButton("取消缴费",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// Declining closes the whole host activity, not just
											// the dialog.
											getActivity().finish();
										}
									}).create();
					dialog.show();
				}
			}

			@Override
			public int doBackgroundTask() {
				try {
					BLCommunityService service = new BLCommunityService();
					// The result lands in myProperty, which bindData and mHandler later read on
					// the main thread.
					myProperty = service.my_property_fee(app.user.id);
					if (myProperty != null) {

						return 1;
					} else {
						return 0;
					}
				} catch (NetConnectErrorException e) {
					e.showErrorToast();
				}
				return -1;
			}
		}.execute();
	}

	@Override
	public void initViewListener() {
		// 打电话
		cell_phone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPhoneDialog("400-0000-000");
			}
		});
		// 设置spinner监听
		wuye_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions match the data array built in bindData: 0 is no prepayment, 1 a
				// quarter, 2 half a year and 3 a year. Each prepay option adds its months to the
				// owed months and its price to the arrears. Example: 3 owed months at 6.8 plus a
				// quarter at 6.0 gives feeMonth 6 and countFee 12.8.
				switch (position) {
				case 0:
					// This only acts when an amount is already set; if countFee is 0, choosing no
					// prepayment leaves feeMonth and the display unchanged. Otherwise totals fall
					// back to the arrears alone, which is 0 for an owner who owes nothing.
					if (countFee != 0.0) {
						if (currentPropertyFee == 0.0) {
							feeMonth = qianMonth;
							countFee = 0.0;
							pro_fee_count.setText("");
						} else {
							feeMonth = qianMonth;
							countFee = currentPropertyFee;
							pro_fee_count.setText(currentPropertyFee + "元");
						}
					}
					break;
				case 1:
					feeMonth = qianMonth + 3;
					// Rounding to one decimal, half up, keeps the shown and charged amount free of
					// long double fractions.
					countFee = new BigDecimal(currentPropertyFee
							+ quarterPropertyFee).setScale(1,
							BigDecimal.ROUND_HALF_UP).doubleValue();
					pro_fee_count.setText(countFee + "元");
					break;
				case 2:
					feeMonth = qianMonth + 6;
					countFee = new BigDecimal(currentPropertyFee
							+ banyearPropertyFee).setScale(1,
							BigDecimal.ROUND_HALF_UP).doubleValue();
					pro_fee_count.setText(countFee + "元");
					break;
				case 3:
					feeMonth = qianMonth + 12;
					countFee = new BigDecimal(currentPropertyFee
							+ ayearPropertyFee).setScale(1,
							BigDecimal.ROUND_HALF_UP).doubleValue();
					pro_fee_count.setText(countFee + "元");
					break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		// 缴费详情
		paymentDetail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The cast requires the fragment to be hosted by WuyePaymentActivity; any other
				// host throws ClassCastException.
				WuyePaymentActivity wuyePaymentActivity = (WuyePaymentActivity) getActivity();
				wuyePaymentActivity.paymentDetail();
			}
		});
		// 缴纳物业费
		pro_payment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An amount of 0 means no arrears and no prepayment chosen, so no order is
				// created.
				if (countFee == 0.0) {
					NewDataToast
							.makeText(getActivity(),
									"您当前没有欠缴物业费,您可以选择预缴.")
							.show();
				} else {
					// This replaces the shared progressDialog, so the later payment steps and
					// mHandler dismiss this one.
					progressDialog = new DialogBuildUtils(getActivity(),
							DialogBuildUtils.DialogStyle.ProgressDialog).setMessage("正在支付...")
							.create();
					progressDialog.show();
					new ZDevAsyncExecutor() {
						@Override
						public void doForegroundTask(int status) {
							// Status comes from the order returned by the server. A value of 1
							// continues to payment, while 0, including a null order, shows a
							// failure toast.
							if (status == 0) {
								progressDialog.dismiss();
								NewDataToast.makeText(getActivity(), "支付失败,请重试.")
										.show();
							} else if (status == 1) {
								doPay();
							}
						}

						@Override
						public int doBackgroundTask() {
							// 生成订单
							AppContext app = (AppContext) AppContext.getInstance();
							BLPayService service = new BLPayService();
							BLPropertyPay pary = new BLPropertyPay();
							pary.userid = app.user.id;
							pary.cid = app.user.cid;
							pary.build_id = app.user.build_id;
							pary.house_number = app.user.house_number;
							// amount and mount carry the spinner's total and month count, so they
							// reflect whichever option was selected last.
							pary.amount = countFee;
							pary.mount = feeMonth;
							System.out.println("the:" + feeMonth);
							pary.fee_name = "物业费";
							pary.remark = app.user.name + "缴纳了" + feeMonth
									+ "个月物业费";
							// The order is stored in ordersNum because doPay reads its trade
							// number afterwards.
							ordersNum = service.pay_property_fee(pary);
							return ordersNum != null ? ordersNum.status : 0;
						}
					}.execute();
				}
			}
		});
	}

	/**
	 * Builds the payment request from the stored order and countFee. Payment keys are fetched from
	 * the server only when AppContext has none, then cached there so later payments skip the
	 * fetch. If the fetch fails, the dialog closes with a failure toast.
	 */
	private void doPay() {
		ZDevAlipayBean aliBean = new ZDevAlipayBean();
		aliBean.out_trade_no = ordersNum.trade_no;
		System.out.println("theco:" + ordersNum.trade_no);
		aliBean.subject = "安家物业费";
		aliBean.body = "安家物业费在线缴纳,是安家公司针对业主提供的便民服务,采用支付宝进行付费";
		// total_fee is the same countFee that was sent when the order was created.
		aliBean.total_fee = String.valueOf(countFee);
		aliBean.notify_url = "http://app.estate-service.example/api/property_notifyurl";
		aliBean.return_url = "http://app.estate-service.example/api/property_returnurl";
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
						int status = OK;
						BLPayService service = new BLPayService();
						ZDevAppContext.AlipayKeys alipayKeys = service.getAlipay();
						if (alipayKeys != null) {
							// Caching the keys in the application-wide context makes them
							// available to every later call of doPay.
							AppContext.getInstance().alipayKeys = alipayKeys;
							status = OK;
						} else {
							status = FAIL;
						}
						return status;
					} catch (NetConnectErrorException e) {
						e.showErrorToast();
						return FAIL;
					}
				}
			}.execute();
		} else {
			doBuy(aliBean);
		}
	}

	// 调用支付宝支付
	private void doBuy(ZDevAlipayBean aliBean) {
		try {
			// AlipayUtils reports the outcome by sending a message to mHandler. A failure while
			// starting it is caught here and closes the dialog.
			AlipayUtils.doPay(aliBean, getActivity(), mHandler);
		} catch (Exception e) {
			e.printStackTrace();
			progressDialog.dismiss();
			NewDataToast.makeText(getActivity(), "支付出错.").show();
		}
	}

	// 处理消息
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// msg.obj holds the raw result string. The signature check comes first, so an unsigned
			// result counts as a failure whatever its status.
			Result result = new Result((String) msg.obj);
			result.parseResult();
			progressDialog.dismiss();
			if (!result.isSignOk) {
				NewDataToast.makeText(getActivity(), "缴费失败").show();
			} else if ("9000".equals(result.resultStatus)) {
				NewDataToast.makeText(getActivity(), "缴费成功").show();
				WuyePaymentActivity wuyePaymentActivity = (WuyePaymentActivity) getActivity();
				wuyePaymentActivity.paymentDetail();
				// Clearing countFee makes a second tap on the pay button show the no-arrears toast
				// instead of paying again.
				countFee = 0;
				pro_fee_count.setText("");
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
				// months is recomputed from the end date loaded before payment, so the hint adds
				// feeMonth, the months just paid, to the months already covered. Example: -2 with
				// 3 paid months shows 5.
				int months = ZDevStringUtils.calculateMonthIn(sdf
						.format(new Date(System.currentTimeMillis())),
						myProperty.fee_enddate);
				if (months <= 0) {
					pro_fee_count.setText("");
					if (months == 0) {
						pro_hintwuye_tv.setText("您的物业费当月即将到期,请及时缴纳物业费.");
					} else {
						System.out.println("rrt");
						pro_hintwuye_tv.setText("您的物业费将于"
								+ (Math.abs(months) + feeMonth) + "个月后到期");
					}
				}
			} else if ("6002".equals(result.resultStatus)) {
				NewDataToast.makeText(getActivity(), "网络连接出错,请重试.").show();
			} else {
				NewDataToast.makeText(getActivity(), "支付出错,请重试.").show();
			}
		};
	};

	// 组装数据
	private void bindData() {
		// 业主地址
		pro_adrre_tv.setText(myProperty.comm_name);
		pro_area_tv.setText(myProperty.build_name + myProperty.house_number
				+ "(" + myProperty.area + "平米)");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
		// calculateMonthIn compares the current yyyy-MM with fee_enddate. A positive result is
		// used as months owed, 0 as expiring this month, and a negative one as months still
		// covered.
		int months = ZDevStringUtils.calculateMonthIn(sdf
				.format(new Date(System.currentTimeMillis())),
				myProperty.fee_enddate);
		// Paid-up owners get no arrears, so currentPropertyFee and qianMonth are 0 and only a
		// prepayment can create an amount.
		if (months <= 0) {
			pro_fee_count.setText("");
			currentPropertyFee = 0.0;
			qianMonth = 0;
			if (months == 0) {
				pro_hintwuye_tv.setText("您的物业费当月即将到期,请及时缴纳物业费.");
			} else {
				System.out.println("opp");
				// feeMonth is 0 here because onResume resets it before loading, so the hint shows
				// only the covered months.
				pro_hintwuye_tv.setText("您的物业费将于"
						+ (Math.abs(months) + feeMonth) + "个月后到期");
			}
		} else {
			// 欠缴的物业费
			double fee = myProperty.property_fee * months * myProperty.discount;
			BigDecimal bg = new BigDecimal(fee);
			// 欠费业主默认的费用
			currentPropertyFee = bg.setScale(1, BigDecimal.ROUND_HALF_UP)
					.doubleValue();
			// The arrears alone are the default payable amount and month count, which the spinner
			// then extends.
			countFee = currentPropertyFee;
			feeMonth = months;
			qianMonth = months;
			pro_hintwuye_tv.setText("您已欠缴" + months + "个月物业费,所需缴纳"
					+ currentPropertyFee + "元物业费");
			pro_fee_count.setText(currentPropertyFee + "元");
		}

		// The yearly price applies an extra 0.98 factor and the half-year price 0.99, matching the
		// 9.8 and 9.9 labels below; the quarter has no extra factor.
		ayearPropertyFee = new BigDecimal(myProperty.property_fee * 12 * 0.98
				* myProperty.discount).setScale(1, BigDecimal.ROUND_HALF_UP)
				.doubleValue();

		banyearPropertyFee = new BigDecimal(myProperty.property_fee * 6 * 0.99
				* myProperty.discount).setScale(1, BigDecimal.ROUND_HALF_UP)
				.doubleValue();

		quarterPropertyFee = new BigDecimal(myProperty.property_fee * 3
				* myProperty.discount).setScale(1, BigDecimal.ROUND_HALF_UP)
				.doubleValue();

		String[] data = {
				"不预缴",
				"预交一季度(" + quarterPropertyFee + "元)",
				"预交半年(9.9折优惠后" + banyearPropertyFee + "元)",
				"预交一年(9.8折优惠后" + ayearPropertyFee + "元)" };

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_spinner_item, data);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		wuye_spinner.setAdapter(adapter);

		// Preselecting index 1 makes the listener set the quarter prepayment as the starting
		// amount rather than the arrears alone.
		wuye_spinner.setSelection(1);
	}

	private void showPhoneDialog(final String phoneNumber) {
		AlertDialog dialog = new AlertDialog.Builder(getActivity())
				.setTitle("提示:").setMessage("是否拨打:  " + phoneNumber)
				.setPositiveButton("拨打", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 此处应该开始拨打电话
						Intent intent = new Intent();
						// ACTION_CALL dials at once without showing the dialer, which Android
						// permits only with the CALL_PHONE permission.
						intent.setAction("android.intent.action.CALL");
						intent.setData(Uri.parse("tel:" + phoneNumber));
						startActivity(intent);
					}
				}).setNegativeButton("取消", null).create();
		dialog.show();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Resetting feeMonth before reloading keeps an earlier selection out of the new hint and
		// totals. initUserData runs on every resume, including after returning from the profile
		// screen.
		feeMonth = 0;
		initUserData();
		// The page start here and the page end in onPause pair up for the analytics page timing.
		MobclickAgent.onPageStart("缴纳物业费");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("缴纳物业费");
	}
}
