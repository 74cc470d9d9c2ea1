package com.belvirix.blife.net.service;

import com.belvirix.blife.bean.DZDPCase;
import com.belvirix.blife.bean.DZDPTuan;

/** Dianping listings near a place (latitude, longitude as bd09ll), served by the app's server; page from 1. */
public class BLDZDPService {

	/** Businesses nearby. */
	public DZDPCase getDZDPList(String latitude, String longitude, int page) {
		// The coordinates are sent as the given text; nothing here converts them.
		return BLHttp.bean(DZDPCase.class, "getDZDPList", "latitude", latitude, "longitude", longitude, "page", page);
	}

	/** Group-buy deals in city nearby. */
	public DZDPTuan getDZTuanList(String city, String latitude, String longitude, int page) {
		return BLHttp.bean(DZDPTuan.class, "getDZTuanList", "city", city, "latitude", latitude, "longitude", longitude,
				"page", page);
	}
}
