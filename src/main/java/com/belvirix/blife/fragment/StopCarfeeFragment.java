/*
 * Shows the signed-in user's parking-fee record, works out arrears and prepayment totals, and pays
 * the chosen amount through Alipay. initData calls initUserData, which loads the fee record in the
 * background and then has bindData fill in the labels, the totals and the spinner options. The
 * spinner listener turns the selected option into countFee and feeMonth. The pay button then
 * requests an order number, doPay builds the Alipay request (fetching keys first if none are
 * cached), doBuy launches it, and mHandler reacts to the result. These steps share the fee fields
 * and one progressDialog field, which each step replaces or dismisses.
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
import com.belvirix.blife.activity.WuyePaymentActivity;
import com.belvirix.blife.app.AppContext;
import com.belvirix.blife.bean.BLMyParkFee;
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
import java.util.List;

/**
 * 停车费缴纳
 */
public class StopCarfeeFragment extends ZDevFragment {
	@BindID(id = R.id.property_tag_tv)
	private TextView property_tag_tv;
	@BindID(id = R.id.cell_phone)
	private ImageView cell_phone;
	@BindID(id = R.id.pro_user_img)
	private ImageView pro_user_img;
	@BindID(id = R.id.pro_username_tv)
	private TextView pro_username_tv;
	@BindID(id = R.id.pro_phone_tv)
	private TextView pro_phone_tv;
	@BindID(id = R.id.pro_area_tv)
	private TextView pro_area_tv;
	@BindID(id = R.id.pro_fee_count)
	private TextView pro_fee_count;
	@BindID(id = R.id.pro_hintwuye_tv)
	private TextView pro_hintwuye_tv;
	@BindID(id = R.id.pro_payment)
	private ImageView pro_payment;
	@BindID(id = R.id.wuye_spinner)
	private Spinner wuye_spinner;
	@BindID(id = R.id.paymentDetail)
	private ImageButton paymentDetail;

	/**
	 * Holds the first entry of the list from my_car_fee; it stays null until that load succeeds,
	 * and bindData, the pay request and mHandler all read it.
	 */
	private BLMyParkFee myParkFee;
	/**
	 * 当前欠缴的费用
	 */
	private double currentPropertyFee = 0;
	/**
	 * 缴费时的总费用
	 */
	private double countFee = 0;
	/**
	 * 预缴一年
	 */
	private double ayearPropertyFee = 0;
	/**
	 * 预缴半年
	 */
	private double banyearPropertyFee = 0;
	/**
	 * 预缴一季度
	 */
	private double quarterPropertyFee = 0;
	/**
	 * 欠缴月数
	 */
	private int qianMonth = 0;
	/**
	 * 缴费月数
	 */
	private int feeMonth = 0;
	
	/**
	 * Filled by pay_park_fee on the background thread; doPay reads its trade_no and is only called
	 * when its status is 1, so it is non-null there.
	 */
	private BLOrdersNum ordersNum=null;

	/**
	 * 进度对话框
	 */
	private Dialog progressDialog;

	@Override
	public int initLayoutView() {
		return R.layout.fragment_property_costs;
	}

	@Override
	public void initData() {
		property_tag_tv.setText("我的停车费");

		initUserData();
	}

	/**
	 * Without a user or a card_id, a non-cancelable dialog is shown and its button finishes the
	 * host activity; no request is sent in that case.
	 */
	private void initUserData() {
		AppContext app = (AppContext) AppContext.getInstance();
		if (app.user == null || ZDevStringUtils.isEmpty(app.user.card_id)) {
			new AlertDialog.Builder(getActivity()).setTitle("温馨提示:")
					.setMessage("您还没有停车位信息不能缴纳停车费,请联系客服")
					.setCancelable(false)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							getActivity().finish();
						}
					}).create().show();
		} else {
			// Not cancelable by touch or back, so the screen stays blocked until doForegroundTask
			// dismisses it for every status.
			progressDialog = new DialogBuildUtils(getActivity(), DialogBuildUtils.DialogStyle.ProgressDialog).create();
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setCancelable(false);
			progressDialog.show();

			if (!ZDevStringUtils.isEmpty(app.user.avatar)) {
				ZImgLoaders.with(getActivity()).prepare().errorLoadImg(R.drawable.loadingpicz).load(app.user.avatar).into(pro_user_img).start();
			}
			pro_username_tv.setText(app.user.name);
			pro_phone_tv.setText("(" + app.user.tel + ")");

			new ZDevAsyncExecutor() {

				@Override
				public void doForegroundTask(int status) {
					progressDialog.dismiss();
					// On 404 or failure the spinner and pay button are disabled, so no payment can
					// be started while myParkFee is still null.
					if (status == OK) {
						bindData();
					} else if (status == 404) {
						NewDataToast.makeText(getActivity(), "找不到您的车位信息.").show();
						wuye_spinner.setEnabled(false);
						pro_payment.setEnabled(false);
					} else {
						NewDataToast.makeText(getActivity(), "获取信息失败,请检查网络连接情况..").show();
						wuye_spinner.setEnabled(false);
						pro_payment.setEnabled(false);
					}
				}

				@Override
				public int doBackgroundTask() {
					try {
						BLCommunityService service = new BLCommunityService();
						List<BLMyParkFee> list = service.my_car_fee(app.user.id);
						// A null or empty list returns 404, kept apart from a network error, which
						// shows its own toast and falls through to FAIL.
						if (list != null && list.size() != 0) {
							myParkFee = list.get(0);
							return OK;
						} else {
							return 404;
						}
					} catch (NetConnectErrorException e) {
						e.showErrorToast();
					}
					return FAIL;
				}

			}.execute();
		}

	}

	@Override
	public void initViewListener() {
		cell_phone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showPhoneDialog("400-000-0000");
			}
		});
		wuye_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Positions follow the data array built in bindData: 0 no prepayment, 1 quarter, 2
				// half year, 3 year. Each prepay case adds its months to the months owed. Example:
				// 2 months owed at 100 per month with discount 1 gives 200.0, and quarter gives
				// 285.0, so position 1 sets countFee 485.0 and feeMonth 5.
				switch (position) {
				case 0:
					// Case 0 only acts when a total is already set. With nothing owed it zeroes
					// countFee, so the pay button refuses.
					if (countFee != 0) {
						if (currentPropertyFee == 0) {
							feeMonth = qianMonth;
							countFee = 0;
							pro_fee_count.setText("");
						} else {
							feeMonth = qianMonth;
							countFee = currentPropertyFee;
							pro_fee_count.setText(countFee + "元");
						}
					}
					break;
				case 1:
					feeMonth = qianMonth + 3;
					// The sum is rounded half-up to one decimal, like every other total, so the
					// text shows values such as 485.0.
					countFee = new BigDecimal(currentPropertyFee + quarterPropertyFee).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
					pro_fee_count.setText(countFee + "元");
					break;
				case 2:
					feeMonth = qianMonth + 6;
					countFee = new BigDecimal(currentPropertyFee + banyearPropertyFee).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
					pro_fee_count.setText(countFee + "元");
					break;
				case 3:
					feeMonth = qianMonth + 12;
					countFee = new BigDecimal(currentPropertyFee + ayearPropertyFee).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
					pro_fee_count.setText(countFee + "元");
					break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		pro_payment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// countFee is 0 when nothing is owed and no prepayment option is selected.
				if (countFee == 0) {
					NewDataToast.makeText(getActivity(), "您当前没有欠缴停车费,您可以选择预缴.").show();
				} else {
					progressDialog = new DialogBuildUtils(getActivity(), DialogBuildUtils.DialogStyle.ProgressDialog).setMessage("正在支付.请稍后...").create();
					progressDialog.show();
					new ZDevAsyncExecutor() {

						@Override
						public void doForegroundTask(int status) {
							// The status is ordersNum.status, or 0 when the service returned no
							// order. 0 reports failure and 1 continues to Alipay.
							if (status == 0) {
								progressDialog.dismiss();
								NewDataToast.makeText(getActivity(), "支付失败,请重试.").show();
							} else if (status == 1) {
								doPay();
							}
						}

						@Override
						public int doBackgroundTask() {
							AppContext app = (AppContext) AppContext.getInstance();
							BLPayService service=new BLPayService();
							BLPropertyPay pary=new BLPropertyPay();
							pary.userid=app.user.id;
							pary.car_number=myParkFee.car_number;
							// The amount and month count are the values set by the spinner at the
							// moment of the tap, so the order matches the displayed total.
							pary.amount=countFee;
							pary.mount=feeMonth;
							pary.fee_name="停车费";
							pary.remark=app.user.name+"缴纳了"+feeMonth+"个月停车费";
							ordersNum=service.pay_park_fee(pary);
							return ordersNum!=null?ordersNum.status:0;
						}

					}.execute();
				}
			}
		});
		
		paymentDetail.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Assumes the host activity is WuyePaymentActivity; any other host makes this cast
				// throw.
				WuyePaymentActivity paymentActivity=(WuyePaymentActivity) getActivity();
				paymentActivity.paymentCharDetail();
			}
		});
	}

	/**
	 * Builds the Alipay order from the server trade number and countFee, rendered as a string such
	 * as "485.0".
	 */
	private void doPay() {
		ZDevAlipayBean aliBean = new ZDevAlipayBean();
		aliBean.out_trade_no = ordersNum.trade_no;
		System.out.println("chdi:"+ordersNum.trade_no);
		aliBean.subject = "示例物业停车费";
		aliBean.body = "示例物业停车费在线缴纳,是示例物业公司针对业主提供的便民服务,采用支付宝进行付费";
		aliBean.total_fee = String.valueOf(countFee);
		aliBean.notify_url = "http://pay.example/api/park_notifyurl";
		aliBean.return_url = "http://pay.example/api/park_returnurl";

		// Keys are cached on the app context, so only the first payment in a process fetches them
		// before calling doBuy.
		if (AppContext.getInstance().alipayKeys == null) {
			new ZDevAsyncExecutor() {

				@Override
				public void doForegroundTask(int status) {
					if (status == OK) {
						doBuy(aliBean);
					} else {
						progressDialog.dismiss();
						NewDataToast.makeText(getActivity(), "支付失败,请重试.").show();
					}
				}

				@Override
				public int doBackgroundTask() {
					try {
						BLPayService service = new BLPayService();
						ZDevAppContext.AlipayKeys alipayKeys = service.getAlipay();
						if (alipayKeys != null) {
							AppContext.getInstance().alipayKeys = alipayKeys;
							return OK;
						}
					} catch (NetConnectErrorException e) {
						e.showErrorToast();
						return FAIL;
					}
					// A null key response without an exception also ends as FAIL, which dismisses
					// the dialog and shows the failure toast.
					return FAIL;
				}
			}.execute();
		} else {
			doBuy(aliBean);
		}

	}

	/**
	 * If launching the payment throws, the dialog is closed here. Otherwise it stays open until
	 * mHandler receives the result.
	 */
	private void doBuy(ZDevAlipayBean aliBean) {
		try {
			AlipayUtils.doPay(aliBean, getActivity(), mHandler);
		} catch (Exception e) {
			e.printStackTrace();
			progressDialog.dismiss();
			NewDataToast.makeText(getActivity(), "支付出错.").show();
		}
	}

	/**
	 * 支付宝支付结果处理
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// msg.obj is the raw result string from the Alipay SDK. The dialog is dismissed before
			// any branch, so every outcome unblocks the screen.
			Result result = new Result((String) msg.obj);
			result.parseResult();
			progressDialog.dismiss();
			// The signature is checked before the status code, so a bad signature reports failure
			// whatever the status says.
			if (!result.isSignOk) {
				NewDataToast.makeText(getActivity(), "缴费失败").show();
			} else {
				// "9000" means success. The arrears fields are cleared, so the button refuses
				// again until an option is reselected.
				if ("9000".equals(result.resultStatus)) {
					NewDataToast.makeText(getActivity(), "缴费成功").show();
					countFee = 0;
					currentPropertyFee = 0;
					qianMonth = 0;
					pro_fee_count.setText("");
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
					// myParkFee is not reloaded, so fee_enddate is still the old end date, and
					// feeMonth is added for the months just paid. Example: an end date 2 months
					// ahead (months -2) plus 3 paid shows 5. When months is positive, the hint
					// text is left as it was.
					int months = ZDevStringUtils.calculateMonthIn(sdf.format(new Date(System.currentTimeMillis())), myParkFee.fee_enddate);
					if (months <= 0) {// 未欠缴
						pro_fee_count.setText("");
						if (months == 0) {
							pro_hintwuye_tv.setText("您的停车费当月即将到期,请及时缴纳停车费.");
						} else {
							System.out.println("rrt");
							pro_hintwuye_tv.setText("您的停车费将于" + (Math.abs(months) + feeMonth) + "个月后到期");
						}
					}
				} else if ("6002".equals(result.resultStatus)) {// 网络连接出错
					NewDataToast.makeText(getActivity(), "网络连接出错,请重试.").show();
				} else {
					NewDataToast.makeText(getActivity(), "支付出错,请重试.").show();
				}
			}
		}
	};

	/**
	 * 填充数据
	 */
	private void bindData() {
		// months compares the current "yyyy-MM" with fee_enddate. A positive value is treated as
		// arrears, 0 as expiring this month, and a negative value as months still covered.
		pro_area_tv.setText("车位编号:"+myParkFee.carport_number+",费用:"+ myParkFee.park_fee+"元/月");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
		int months = ZDevStringUtils.calculateMonthIn(sdf.format(new Date(System.currentTimeMillis())), myParkFee.fee_enddate);
		if (months <= 0) {// 未欠缴
			pro_fee_count.setText("");
			if (months == 0) {
				pro_hintwuye_tv.setText("您的停车费当月即将到期,请及时缴纳停车费.");
			} else {
				pro_hintwuye_tv.setText("您的停车费将于" + Math.abs(months) + "个月后到期");
			}
		} else {// 欠缴
			// Arrears equal park_fee × months × discount, rounded half-up to one decimal. Example:
			// 120 × 3 × 0.9 = 324.0. countFee, feeMonth and qianMonth all start from this value.
			currentPropertyFee = new BigDecimal(myParkFee.park_fee * months * myParkFee.discount).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
			countFee = currentPropertyFee;
			feeMonth = months;
			qianMonth = months;
			pro_hintwuye_tv.setText("您已欠缴" + months + "个月停车费,所需缴纳" + currentPropertyFee + "元停车费");
			pro_fee_count.setText(currentPropertyFee + "元");
		}
		// 一年停车费
		ayearPropertyFee = new BigDecimal(myParkFee.park_fee * 12 * 0.95 * myParkFee.discount).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
		// 半年停车费
		banyearPropertyFee = new BigDecimal(myParkFee.park_fee * 6 * 0.95 * myParkFee.discount).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
		// 一季度停车费
		quarterPropertyFee = new BigDecimal(myParkFee.park_fee * 3 * 0.95 * myParkFee.discount).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();

		// Each prepay total applies a further 0.95 on top of discount. Example: park_fee 100 and
		// discount 1 give 285.0 for a quarter, 570.0 for half a year and 1140.0 for a year.
		String[] data = { "不预缴", "预交一季度(9.5折优惠后" + quarterPropertyFee + "元)", "预交半年(9.5折优惠后" + banyearPropertyFee + "元)", "预交一年(9.5折优惠后" + ayearPropertyFee + "元)" };
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, data);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		wuye_spinner.setAdapter(adapter);
		// Preselects the quarter option, so once the listener fires the shown total is arrears
		// plus one quarter rather than arrears alone.
		wuye_spinner.setSelection(1);

	}

	/**
	 * ACTION_CALL dials straight away rather than opening the dialer, which needs the CALL_PHONE
	 * permission.
	 */
	private void showPhoneDialog(final String phoneNumber) {
		new AlertDialog.Builder(getActivity()).setTitle("提示:").setMessage("是否拨打:  " + phoneNumber).setPositiveButton("拨打", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_CALL);
				intent.setData(Uri.parse("tel:" + phoneNumber));
				startActivity(intent);
			}
		}).setNegativeButton("取消", null).create().show();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause under the same page name, so the analytics SDK can time
		// each visit.
		MobclickAgent.onPageStart("停车费缴纳页面"); // 统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("停车费缴纳页面");
	}
}
