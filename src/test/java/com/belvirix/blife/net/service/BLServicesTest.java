/*
 * Points the HTTP proxy at a closed local port so every service call fails, then checks how each
 * call reports it. Some throw NetConnectErrorException, and others return null or false. The cart
 * test uses the SQLite service directly: rows are keyed by goods id and user id and read back as
 * beans. The before and after methods save and restore the proxy properties, so other tests keep
 * theirs.
 */
package com.belvirix.blife.net.service;

import static org.junit.Assert.*;

import java.net.ServerSocket;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import android.app.Application;
import android.database.Cursor;

import com.belvirix.blife.bean.BLGoods;
import com.belvirix.blife.bean.BLPropertyPay;
import com.belvirix.blife.bean.BLShopingCarDBCase;
import com.lanrilor.exception.NetConnectErrorException;
import com.lanrilor.util.ZDevBeanUtils;

/** Services when the server can't be reached, and the local cart. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BLServicesTest {

	/**
	 * The proxy settings from before the test, restored afterwards; null means the property was
	 * unset.
	 */
	private String host, port;

	@Before
	public void unreachableServer() throws Exception {
		host = System.getProperty("http.proxyHost");
		port = System.getProperty("http.proxyPort");
		// Port 0 picks a free port, and closing the socket leaves nothing listening there, so
		// connections through the proxy are refused.
		ServerSocket s = new ServerSocket(0);
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", String.valueOf(s.getLocalPort()));
		s.close();
	}

	@After
	public void restore() {
		set("http.proxyHost", host);
		set("http.proxyPort", port);
	}

	/**
	 * A null value clears the property, since System.setProperty rejects null values.
	 */
	private static void set(String key, String value) {
		if (value == null)
			System.clearProperty(key);
		else
			System.setProperty(key, value);
	}

	@Test
	public void caughtCallsThrowNetConnectError() {
		try {
			new BLUserService().doLogin("13800000000", "123456");
			fail("no exception");
		} catch (NetConnectErrorException e) {
			// the callers show the error toast
		}
		try {
			new BLPropertyService().doGetBaoxiuList(1);
			fail("no exception");
		} catch (NetConnectErrorException e) {
		}
	}

	@Test
	public void uncaughtCallsAnswerNullOrFalse() {
		assertFalse(new BLUserService().doRevise("13800000000", "new", "old"));
		assertNull(new BLPayService().pay_bussiness_goods("{}"));
		assertNull(new BLPayService().pay_park_fee(new BLPropertyPay()));
		assertNull(new BLPayService().pay_property_fee(new BLPropertyPay()));
		assertFalse(new BLCommunityService().comment_baoxiu(new HashMap<String, String>()));
	}

	@Test
	public void cartKeepsEachUsersGoods() throws Exception {
		BLSqliteService cart = new BLSqliteService(RuntimeEnvironment.getApplication());
		BLGoods goods = new BLGoods();
		goods.id = "7";
		goods.business_id = "3";
		goods.title = "大米";
		goods.price = "12.5";
		goods.store_name = "超市";
		cart.insert(goods, 1);
		assertTrue(cart.getOne("7", "1"));
		assertFalse(cart.getOne("7", "2"));
		assertFalse(cart.getOne("8", "1"));
		Cursor c = cart.getData("1");
		List<BLShopingCarDBCase> rows = ZDevBeanUtils.cursor2BeanList(c, BLShopingCarDBCase.class);
		c.close();
		assertEquals(1, rows.size());
		BLShopingCarDBCase row = rows.get(0);
		assertEquals(7, row.id);
		assertEquals(3, row.business_id);
		assertEquals(1, row.counts);
		assertEquals(1, row.userid);
		assertEquals(12.5, row.price, 0);
		assertEquals("大米", row.title);
		assertEquals("超市", row.business_name);
		c = cart.getData("2");
		assertEquals(0, c.getCount());
		c.close();
		cart.close();
		// Deleting by the row's _ID removes it, so getOne no longer finds it.
		cart.delete(row._ID);
		assertFalse(cart.getOne("7", "1"));
	}
}
