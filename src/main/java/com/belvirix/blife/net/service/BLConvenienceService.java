package com.belvirix.blife.net.service;

import java.util.ArrayList;

import com.belvirix.blife.bean.BLBusiness;
import com.belvirix.blife.bean.BLCate;
import com.belvirix.blife.bean.BLConvenienceStore;

/** Convenience services near the community. */
public class BLConvenienceService {

	/** Stores of category cateid (2000 = all), at most num (callers pass 2000), matching keyword (null = any). */
	public ArrayList<BLBusiness> doConvenienceList(int cateid, int num, String keyword) {
		return BLHttp.list(BLBusiness.class, "doConvenienceList", "cateid", cateid, "num", num, "keyword", keyword);
	}

	/**
	 * Categories of convenience stores; null when refused.
	 */
	public ArrayList<BLCate> doClassify() {
		return BLHttp.list(BLCate.class, "doClassify");
	}

	/**
	 * Store id; null when refused.
	 */
	public BLConvenienceStore doConvenienceStore(int id) {
		return BLHttp.bean(BLConvenienceStore.class, "doConvenienceStore", "id", id);
	}
}
