package com.belvirix.blife.net.service;

import java.util.ArrayList;

import com.belvirix.blife.bean.BLBusiness;
import com.belvirix.blife.bean.BLCate;
import com.belvirix.blife.bean.BLCoupon;
import com.belvirix.blife.bean.BLGoods;
import com.belvirix.blife.bean.BLStoreGood;

/** Partner businesses, their goods and coupons. */
public class BLAllianceBusinessService {

	/** Goods order: most bought or cheapest first (null = newest). */
	public enum StoreOrderby {
		/**
		 * Sent by name, e.g. order=buys.
		 */
		buys, price
	}

	/** Businesses of category cateid (null = all), matching keyword (null = any). */
	public ArrayList<BLBusiness> doBusinessList(String cateid, String keyword, StoreOrderby order) {
		// A null cateid, keyword or order is left out of the form rather than sent empty.
		return BLHttp.list(BLBusiness.class, "doBusinessList", "cateid", cateid, "keyword", keyword, "order", order);
	}

	/**
	 * Business categories; null when refused.
	 */
	public ArrayList<BLCate> doBusinessClassify() {
		return BLHttp.list(BLCate.class, "doBusinessClassify");
	}

	/** Store id with at most num goods (callers pass 2000) in the given order. */
	public BLStoreGood doGetShopsGoods(int id, int num, StoreOrderby order) {
		return BLHttp.bean(BLStoreGood.class, "doGetShopsGoods", "id", id, "num", num, "order", order);
	}

	/** Coupons of store id. */
	public ArrayList<BLCoupon> doGetShopsCoupons(int id) {
		return BLHttp.list(BLCoupon.class, "doGetShopsCoupons", "id", id);
	}

	/** Goods id, with its store_name. */
	public BLGoods doGetGoodsInfo(int id) {
		return BLHttp.bean(BLGoods.class, "doGetGoodsInfo", "id", id);
	}
}
