package com.belvirix.blife.net.service;

import com.belvirix.blife.bean.BLCoupon;

/** Coupons: detail and claiming. id is the coupon's id. */
public class BLSaleService {

	/**
	 * Loads one coupon by id; isReceive and getCoupons take the same id.
	 */
	public BLCoupon getSale(String id) {
		return BLHttp.bean(BLCoupon.class, "getSale", "id", id);
	}

	/** true = userid may still claim coupon id (not claimed yet). */
	public boolean isReceive(String id, String userid) {
		return BLHttp.ok("isReceive", "id", id, "userid", userid);
	}

	/** Claims coupon id for userid. */
	public boolean getCoupons(String id, String userid) {
		return BLHttp.ok("getCoupons", "id", id, "userid", userid);
	}
}
