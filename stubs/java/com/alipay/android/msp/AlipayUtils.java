/*
 * Stand-in for the Alipay payment SDK (billing). doPay() answers unpaid (resultStatus 6001, the user
 * cancelled) unless a test called setPaid(true); then paid (9000). The answer is one Message to the
 * caller's Handler, obj = the raw result text, sent shortly after on that Handler's looper:
 * resultStatus={9000};memo={};result={<order>&success="true"&sign_type="SHA256"&sign="<digest>"}.
 * The order names the merchant from ZDevAppContext's alipayKeys when they were fetched.
 */
package com.alipay.android.msp;

import android.app.Activity;
import android.os.Handler;

import com.lanrilor.app.ZDevAppContext;
import com.lanrilor.bean.ZDevAlipayBean;

public class AlipayUtils {
	private static volatile boolean paid;
	private static volatile ZDevAlipayBean last;

	/** Test-only switch: true makes later payments answer paid, false (the default) unpaid. */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	/** Test-only: the bean of the last doPay (what the app asked Alipay to charge), or null. */
	public static ZDevAlipayBean lastBean() {
		return last;
	}

	public static void doPay(ZDevAlipayBean bean, Activity act, Handler h) {
		last = bean;
		boolean ok = paid;
		ZDevAppContext app = ZDevAppContext.getInstance();
		ZDevAppContext.AlipayKeys keys = app == null ? null : app.alipayKeys;
		String order = (keys == null ? "" : "partner=\"" + keys.partner + "\"&seller_id=\"" + keys.seller + "\"&")
				+ "out_trade_no=\"" + bean.out_trade_no + "\"&subject=\"" + bean.subject + "\"&body=\""
				+ bean.body + "\"&total_fee=\"" + bean.total_fee + "\"&notify_url=\"" + bean.notify_url
				+ "\"&success=\"" + ok + "\"";
		String raw = "resultStatus={" + (ok ? "9000" : "6001") + "};memo={" + (ok ? "" : "用户取消") + "};result={"
				+ order + Result.SIGN + Result.sign(order) + "\"}";
		h.sendMessageDelayed(h.obtainMessage(0, raw), 500);
	}
}
