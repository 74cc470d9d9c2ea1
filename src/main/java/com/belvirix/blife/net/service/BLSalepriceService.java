package com.belvirix.blife.net.service;

import java.util.ArrayList;

import com.belvirix.blife.bean.BLGoods;
import com.belvirix.blife.bean.BLStoreGood;

/** Bargain goods. */
public class BLSalepriceService {

	/** Goods order: most bought or cheapest first (null = newest). */
	public enum StoreOrderby {
		buys, price
	}

	/**
	 * Takes no filter, so every caller gets the same recommendation list.
	 */
	public ArrayList<BLGoods> getRecommendGoods() {
		return BLHttp.list(BLGoods.class, "getRecommendGoods");
	}

	/** Bargain goods (goodlist) and slides (coupons) of category catid (null = all), matching keyword (null = any). */
	public BLStoreGood getTjGoods(String catid, String keyword, StoreOrderby order) {
		// Category, keyword and order combine in one request.
		return BLHttp.bean(BLStoreGood.class, "getTjGoods", "catid", catid, "keyword", keyword, "order", order);
	}
}
