package com.belvirix.blife.net.service;

import java.util.ArrayList;
import java.util.Map;

import com.belvirix.blife.bean.BLAddress;
import com.belvirix.blife.bean.BLHouseArea;
import com.belvirix.blife.bean.BLMyParkFee;
import com.belvirix.blife.bean.BLMyProperty;
import com.lanrilor.exception.NetConnectErrorException;

/** Regions, communities, repair comments, the user's parking and property fees. */
public class BLCommunityService {

	/** One root whose _child are provinces, their _child cities, then districts. */
	public ArrayList<BLAddress> get_region() {
		return BLHttp.list(BLAddress.class, "get_region");
	}

	/** Communities whose title contains keyword. */
	public ArrayList<BLHouseArea> getCommunityList(String keyword) {
		return BLHttp.list(BLHouseArea.class, "getCommunityList", "keyword", keyword);
	}

	/** Communities of a district (BLAddress ids). */
	public ArrayList<BLHouseArea> getCommunityList(int provinceId, int cityId, int districtId) {
		// The ids go as decimal text.
		return BLHttp.list(BLHouseArea.class, "getCommunityList", "provinceId", provinceId, "cityId", cityId,
				"districtId", districtId);
	}

	/** Rates a repair: the map's entries are the form (APPKey, rate, comment, order_no, userid); false when no network. */
	public boolean comment_baoxiu(Map<String, String> p) {
		try {
			// The map's entries become form fields under their own names, and the name p is not
			// sent; an APPKey entry replaces the default one.
			return BLHttp.ok("comment_baoxiu", "p", p);
		} catch (NetConnectErrorException e) {
			// Only a network or parse failure is caught here; a refusal also returns false,
			// through ok().
			return false;
		}
	}

	/** The user's parking spaces; null = none. */
	public ArrayList<BLMyParkFee> my_car_fee(int userid) {
		return BLHttp.list(BLMyParkFee.class, "my_car_fee", "userid", userid);
	}

	/** The user's house and property fee; null = none (profile incomplete). */
	public BLMyProperty my_property_fee(int userid) {
		return BLHttp.bean(BLMyProperty.class, "my_property_fee", "userid", userid);
	}
}
