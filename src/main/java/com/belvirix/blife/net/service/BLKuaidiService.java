package com.belvirix.blife.net.service;

import java.util.ArrayList;

import com.belvirix.blife.bean.BLMyEMS;

/** Parcels at the property office, by house (cid, build_id, house_number). */
public class BLKuaidiService {

	/** Parcels received for the house. */
	public ArrayList<BLMyEMS> doGetMyInbox(int cid, int build_id, String house_number) {
		// The house is keyed by cid, build_id and house_number together, the same three values
		// every box call sends.
		return BLHttp.list(BLMyEMS.class, "doGetMyInbox", "cid", cid, "build_id", build_id, "house_number", house_number);
	}

	/** Number of the user's parcels waiting to be picked up (0 when refused). */
	public int doGetInboxRemind(int userid) {
		// Unboxing a null Integer would throw, so a missing count reads as 0 instead.
		Integer n = BLHttp.call("doGetInboxRemind", "userid", userid).data(Integer.class);
		return n == null ? 0 : n;
	}

	/** Records a parcel received; type 文件|包裹|大件. */
	public boolean doAddMyInbox(int cid, int build_id, String house_number, String type, String express_number,
			String express_company, String remark) {
		return BLHttp.ok("doAddMyInbox", "cid", cid, "build_id", build_id, "house_number", house_number, "type", type,
				"express_number", express_number, "express_company", express_company, "remark", remark);
	}

	/** Parcels the house sends. */
	public ArrayList<BLMyEMS> doGetMyOutbox(int cid, int build_id, String house_number) {
		return BLHttp.list(BLMyEMS.class, "doGetMyOutbox", "cid", cid, "build_id", build_id, "house_number", house_number);
	}

	/** Asks for a parcel to be sent; type 文件|包裹|大件. */
	public boolean doAddMyOutbox(int cid, int build_id, String house_number, String type, String remark) {
		// Takes no express number or company, unlike doAddMyInbox.
		return BLHttp.ok("doAddMyOutbox", "cid", cid, "build_id", build_id, "house_number", house_number, "type", type,
				"remark", remark);
	}
}
