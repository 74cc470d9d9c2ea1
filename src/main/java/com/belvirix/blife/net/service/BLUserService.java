package com.belvirix.blife.net.service;

import java.util.ArrayList;

import com.belvirix.blife.bean.BLRecharge;
import com.belvirix.blife.bean.BLResponseCode;
import com.belvirix.blife.bean.BLUser;
import com.lanrilor.exception.NetConnectErrorException;

/** Accounts: login, register, SMS codes, passwords, profile; recharge links; likes. */
public class BLUserService {

	/** What doPoints likes: an activity (news) or a home-page poster. */
	public enum StoreOrderby {
		/**
		 * Has the same simple name as BLSalepriceService.StoreOrderby but is a different type, so
		 * import the right one.
		 */
		news, poster
	}

	/** The whole user (status 1) when tel and pwd match, else null. */
	public BLUser doLogin(String tel, String pwd) {
		BLHttp.Answer answer = BLHttp.call("doLogin", "tel", tel, "pwd", pwd);
		BLUser user = answer.data(BLUser.class);
		// Only a parsed user gets the status; a refused login returns null, not a user with a
		// failing status.
		if (user != null)
			user.status = answer.status;
		return user;
	}

	/** Sends the user's non-null fields (tel, pwd); false = the tel is taken. */
	public boolean doRegister(BLUser user) {
		return BLHttp.ok("doRegister", "user", user);
	}

	/** Has the server text code (made by the app) to tel; answer status and info (msg = info). */
	public BLResponseCode sendMsg(String tel, String code) {
		return response(BLHttp.call("sendMsg", "tel", tel, "code", code));
	}

	/** As sendMsg, for a password reset. */
	public BLResponseCode sendMsg1(String tel, String code) {
		return response(BLHttp.call("sendMsg1", "tel", tel, "code", code));
	}

	private static BLResponseCode response(BLHttp.Answer answer) {
		BLResponseCode code = new BLResponseCode();
		code.status = answer.status;
		// info and msg hold the same text, so callers reading either field get the server's
		// message.
		code.info = code.msg = answer.info;
		return code;
	}

	public boolean doResetPwd(String tel, String pwd) {
		return BLHttp.ok("doResetPwd", "tel", tel, "pwd", pwd);
	}

	/** false = oldpwd wrong, or no network (the caller catches nothing). */
	public boolean doRevise(String tel, String newpwd, String oldpwd) {
		try {
			// Only the connection error is caught; any other exception still reaches the caller.
			return BLHttp.ok("doRevise", "tel", tel, "newpwd", newpwd, "oldpwd", oldpwd);
		} catch (NetConnectErrorException e) {
			return false;
		}
	}

	/** Saves the user's non-null fields (by its id). */
	public boolean doModify(BLUser user) {
		return BLHttp.ok("doModify", "user", user);
	}

	public ArrayList<BLRecharge> getRechargeList() {
		// Takes no arguments, so every user gets the same list.
		return BLHttp.list(BLRecharge.class, "getRechargeList");
	}

	/** Likes item id of the given type; userid null = a guest. */
	public boolean doPoints(String id, String userid, StoreOrderby type) {
		return BLHttp.ok("doPoints", "id", id, "userid", userid, "type", type);
	}
}
