package com.belvirix.blife.net.service;

import com.belvirix.blife.bean.BLOrdersNum;
import com.belvirix.blife.bean.BLPropertyPay;
import com.lanrilor.app.ZDevAppContext;
import com.lanrilor.exception.NetConnectErrorException;

/**
 * Orders to pay, and the Alipay keys. The pay_* methods answer the order (serial_no, trade_no) with
 * the server's status and info, or null when the server can't be reached (their callers catch nothing).
 */
public class BLPayService {

	/** Goods order; json = a BLShoppingCarOrder as JSON. */
	public BLOrdersNum pay_bussiness_goods(String json) {
		return order("pay_bussiness_goods", "json", json);
	}

	public ZDevAppContext.AlipayKeys getAlipay() {
		return BLHttp.bean(ZDevAppContext.AlipayKeys.class, "getAlipay");
	}

	/** Parking fee: sends the pay's non-null fields (userid, car_number, amount, mount = months, fee_name, remark). */
	public BLOrdersNum pay_park_fee(BLPropertyPay pay) {
		return order("pay_park_fee", "pay", pay);
	}

	/** Property fee: sends the pay's non-null fields (userid, cid, build_id, house_number, amount, mount, fee_name, remark). */
	public BLOrdersNum pay_property_fee(BLPropertyPay pay) {
		return order("pay_property_fee", "pay", pay);
	}

	/**
	 * Shared by the pay_* calls. It copies the answer's status and info onto the order so callers
	 * can see why the server refused.
	 */
	private static BLOrdersNum order(String action, String name, Object value) {
		try {
			BLHttp.Answer answer = BLHttp.call(action, name, value);
			BLOrdersNum num = answer.data(BLOrdersNum.class);
			// An answer without data still yields an object, so null from this method only ever
			// means an unreachable server.
			if (num == null)
				num = new BLOrdersNum();
			num.status = answer.status;
			num.info = answer.info;
			return num;
		} catch (NetConnectErrorException e) {
			return null;
		}
	}
}
