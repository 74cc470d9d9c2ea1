package com.belvirix.blife.net.service;

import java.util.ArrayList;

import com.belvirix.blife.bean.BLAdvertisement;

/** Slide-show advertisements and joining an activity. */
public class BLAdvertisementService {

	/** Adverts of a page (position 2 home, 3 steward, 4 life), at most num (callers pass 2000). */
	public ArrayList<BLAdvertisement> doAdvertisement(int position, int num) {
		return BLHttp.list(BLAdvertisement.class, "doAdvertisement", "position", position, "num", num);
	}

	/**
	 * Details of advert id; null when refused.
	 */
	public BLAdvertisement doAdvertisementDetails(int id) {
		return BLHttp.bean(BLAdvertisement.class, "doAdvertisementDetails", "id", id);
	}

	/** Signs user userid up for activity id; false = already signed up. */
	public boolean baoMing(String userid, String id) {
		// A network failure throws instead of returning false.
		return BLHttp.ok("baoMing", "userid", userid, "id", id);
	}
}
