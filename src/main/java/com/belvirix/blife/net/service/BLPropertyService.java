package com.belvirix.blife.net.service;

import java.util.ArrayList;

import com.belvirix.blife.bean.BLBaoXiuCate;
import com.belvirix.blife.bean.BLBaoXiuDan;
import com.belvirix.blife.bean.BLFee;
import com.belvirix.blife.bean.BLProgress;
import com.belvirix.blife.bean.BLPropertyDetails;
import com.belvirix.blife.bean.BLPropertyInform;

/** Property management: notices, community activities, fee history, repairs. */
public class BLPropertyService {

	/** Notices of community cid (2000 = guest), page from 1, 20 a page. */
	public ArrayList<BLPropertyInform> doPropertyInform(int cid, int page) {
		// Notices and activities share the BLPropertyInform bean; only the action name differs.
		return BLHttp.list(BLPropertyInform.class, "doPropertyInform", "cid", cid, "page", page);
	}

	/** Community activities of cid (2000 = guest), page from 1, 20 a page. */
	public ArrayList<BLPropertyInform> doPropertyActivity(int cid, int page) {
		return BLHttp.list(BLPropertyInform.class, "doPropertyActivity", "cid", cid, "page", page);
	}

	/** A notice or activity by id. */
	public BLPropertyDetails doPropertyDetails(int id) {
		return BLHttp.bean(BLPropertyDetails.class, "doPropertyDetails", "id", id);
	}

	/** The user's property-fee payments. */
	public ArrayList<BLFee> doGetFeeQuery(int userid) {
		// Property and parking payments share the BLFee bean; only the action name differs.
		return BLHttp.list(BLFee.class, "doGetFeeQuery", "userid", userid);
	}

	/** The user's parking-fee payments. */
	public ArrayList<BLFee> doGetCharFeeQuery(int userid) {
		return BLHttp.list(BLFee.class, "doGetCharFeeQuery", "userid", userid);
	}

	/** The user's repair orders (empty list when none). */
	public ArrayList<BLBaoXiuDan> doGetBaoxiuList(int userid) {
		return BLHttp.list(BLBaoXiuDan.class, "doGetBaoxiuList", "userid", userid);
	}

	/** Progress steps of the user's repair order_no. */
	public ArrayList<BLProgress> doGetBaoxiuInfo(int userid, String order_no) {
		// Each progress step comes back as one BLProgress, and the user's id is sent with the
		// order number.
		return BLHttp.list(BLProgress.class, "doGetBaoxiuInfo", "userid", userid, "order_no", order_no);
	}

	/** Repair categories. */
	public ArrayList<BLBaoXiuCate> doGetBaoxiuCate() {
		// Sends no user or community, so every caller gets the same category list.
		return BLHttp.list(BLBaoXiuCate.class, "doGetBaoxiuCate");
	}

	/** Files a repair for the user's house; cate_id = a BLBaoXiuCate id, photo = base64 JPEG or null. */
	public boolean doAddBaoxiu(int userid, int cid, int build_id, String house_number, String cate_id, String summary,
			String photo) {
		// photo may be null for no picture. The house is given by cid, build_id and house_number,
		// as in the parcel calls.
		return BLHttp.ok("doAddBaoxiu", "userid", userid, "cid", cid, "build_id", build_id, "house_number", house_number,
				"cate_id", cate_id, "summary", summary, "photo", photo);
	}
}
