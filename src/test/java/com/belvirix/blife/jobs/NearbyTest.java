/*
 * Covers convenience services, online services, nearby reviews (DZDPActivity) and nearby group
 * buys (DZTuanActivity) under Robolectric. The open overloads and tap start MainActivity, switch
 * to a bottom tab and click a button in the visible page of content, and next then picks up the
 * screen that was started. List contents are compared as full row texts or as first words. toEnd
 * scrolls with synthetic finger drags so paging loads further rows, and footer reads the last
 * adapter row. Tests add entries with server.add or remove them with server.clear before opening a
 * screen, and run steps inside offline to make the server unreachable.
 */
package com.belvirix.blife.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.belvirix.blife.AppTest;
import com.belvirix.blife.R;
import com.belvirix.blife.activity.CommunicationServiceActivity;
import com.belvirix.blife.activity.CommunicationServiceDetailActivity;
import com.belvirix.blife.activity.DZDPActivity;
import com.belvirix.blife.activity.DZDPDetailActivity;
import com.belvirix.blife.activity.DZTuanActivity;
import com.belvirix.blife.activity.MainActivity;
import com.belvirix.blife.activity.MapActivity;
import com.belvirix.blife.activity.RechargeActivity;
import com.google.gson.JsonObject;

/** Convenience services, online services, nearby reviews and group buys. */
public class NearbyTest extends AppTest {

	@After
	public void locationBack() {
		// Clears the location a test set, so the next test starts without it.
		System.clearProperty("blife.location");
	}

	/** The screen cls opened by the button id of the home tab. */
	private <T extends Activity> T open(int id, Class<T> cls) {
		// The single-id form always uses the home tab, navig_btn_main.
		return open(R.id.navig_btn_main, id, cls);
	}

	/** The screen cls opened by the button id of the tab's page. */
	private <T extends Activity> T open(int tab, int id, Class<T> cls) {
		// Returns the screen that the click on id started, of type cls.
		return next(tap(tab, id), cls);
	}

	/** Starts the app and taps the button id of the tab's page; returns the main screen. */
	private MainActivity tap(int tab, int id) {
		MainActivity main = start();
		click(main, tab);
		ViewGroup pages = main.findViewById(R.id.content);
		// Only pages visible after the tab click are searched, so id must belong to that tab's
		// page.
		for (int i = 0; i < pages.getChildCount(); i++)
			if (pages.getChildAt(i).getVisibility() == View.VISIBLE)
				pages.getChildAt(i).findViewById(id).performClick();
		return main;
	}

	private static List<String> names(ListView l) {
		// The first space-separated word of each row, which here is the store's name.
		return rows(l).stream().map(r -> r.split(" ")[0]).toList();
	}

	@Test
	public void convenienceServices() {
		// Sets a fixed location so the distances in the rows are known. The first row, for
		// example, shows 1.7 km.
		System.setProperty("blife.location", "28.2,112.93");
		CommunicationServiceActivity a = open(R.id.bianming_service, CommunicationServiceActivity.class);
		ListView l = a.findViewById(R.id.convenient_list);
		waitUntil(() -> l.getAdapter() != null);
		assertEquals("便民服务", text(a, R.id.head_title));
		assertEquals("安心开锁 地址：岳麓大道66号 电话：0731-81000003 距离：1.7千米", rows(l).get(0));
		assertEquals(Arrays.asList("安心开锁", "顺心搬家", "好帮手家政", "快修家电", "阿姨到家", "清泉桶装水"), names(l));
		ViewPager vp = a.findViewById(R.id.myviewpager);
		// The second pager page holds a single category. Tapping it narrows the six stores down to
		// the one in that category.
		assertEquals(Arrays.asList("搬家服务"), rows((GridView) vp.getChildAt(1)));
		vp.setCurrentItem(1);
		tapItem(vp.getChildAt(1), "搬家服务"); // the first cell of the second page
		// The list holds six rows before the filter, so any other count means the filtered list
		// has arrived.
		waitUntil(() -> names(l).size() != 6);
		assertEquals(Arrays.asList("顺心搬家"), names(l));

		tapItem(l, "顺心搬家");
		CommunicationServiceDetailActivity d = next(a, CommunicationServiceDetailActivity.class);
		waitUntil(() -> text(d, R.id.business_title).equals("顺心搬家"));
		assertEquals("地址: 桐梓坡路7号", text(d, R.id.business_address));
		assertEquals("电话: 0731-81000006", text(d, R.id.business_tel));
		WebView web = d.findViewById(R.id.webView);
		// The store's description is loaded into the WebView as HTML data through
		// loadDataWithBaseURL, not as a URL.
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<p>居民搬家、钢琴搬运。</p>"));
		click(d, R.id.cell_btn);
		// cell_btn offers one fixed service number, while yuyue_btn dials the store's own phone.
		assertEquals("tel:400 0000 000", call(d, "是否拨打:  400 0000 000"));
		click(d, R.id.yuyue_btn);
		assertEquals("tel:0731-81000006", call(d, "是否拨打:  0731-81000006"));
		click(d, R.id.business_Map);
		Intent map = shadowOf(d).getNextStartedActivity();
		assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
		// The map receives the store's coordinates as strings with four decimals.
		assertEquals("28.2100", map.getStringExtra("latitude"));
		assertEquals("112.9500", map.getStringExtra("longitude"));
	}

	/** Checks the call dialog's text, confirms it and returns the number dialled. */
	private static String call(Activity a, String message) {
		// Reads the newest alert dialog, so it must be called right after the click that opened
		// the call dialog.
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(message, shadowOf(dlg).getMessage().toString());
		dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Confirming is expected to start an ACTION_CALL intent whose data is the tel: URI
		// returned to the caller.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, i.getAction());
		return i.getDataString();
	}

	@Test
	public void convenienceSearchAndRefusals() {
		CommunicationServiceActivity a = open(R.id.bianming_service, CommunicationServiceActivity.class);
		ListView l = a.findViewById(R.id.convenient_list);
		waitUntil(() -> l.getAdapter() != null);
		click(a, R.id.seek_btn);
		// An empty query toasts at once, so it is asserted without waiting.
		assertEquals("请输入搜索内容...", toast());
		EditText q = a.findViewById(R.id.seek_text);
		q.setText("洗车");
		click(a, R.id.seek_btn);
		waitForToast("没有找到您要的内容...");
		// A query with no match leaves the search list hidden.
		assertEquals(View.GONE, a.findViewById(R.id.seek_list).getVisibility());
		q.setText("保洁");
		click(a, R.id.seek_btn);
		ListView found = a.findViewById(R.id.seek_list);
		waitUntil(() -> found.getVisibility() == View.VISIBLE);
		assertEquals(Arrays.asList("好帮手家政", "阿姨到家"), names(found));
		assertEquals("阿姨到家 地址：五一大道9号 电话：0731-81000005 距离：5.1千米", rows(found).get(1));
		tapItem(found, "阿姨到家");
		CommunicationServiceDetailActivity d = next(a, CommunicationServiceDetailActivity.class);
		waitUntil(() -> text(d, R.id.business_title).equals("阿姨到家"));

		ViewPager vp = a.findViewById(R.id.myviewpager);
		// An empty category on the first pager page answers with a toast.
		tapItem(vp.getChildAt(0), "管道疏通");
		waitForToast("该分类还没有商品！");

		// With the convenience categories cleared on the server, a fresh screen toasts and never
		// sets an adapter on the list.
		server.clear("ccates");
		CommunicationServiceActivity b = open(R.id.bianming_service, CommunicationServiceActivity.class);
		waitForToast("没有分类信息");
		assertNull(((ListView) b.findViewById(R.id.convenient_list)).getAdapter());
	}

	/** Unreachable: a failed refresh can be tried again; a store that did not load leaves its buttons idle. */
	@Test
	public void convenienceUnreachable() {
		CommunicationServiceActivity a = open(R.id.bianming_service, CommunicationServiceActivity.class);
		ListView l = a.findViewById(R.id.convenient_list);
		waitUntil(() -> l.getAdapter() != null);
		// Offline, the refresh fails, and the store's detail never loads. Its service, map and
		// call buttons then start nothing.
		offline(() -> {
			MerchantTest.pull(l);
			waitForToast("网络连接失败,请检查网络...");
			tapItem(l, "顺心搬家");
			CommunicationServiceDetailActivity d = next(a, CommunicationServiceDetailActivity.class);
			click(d, R.id.head_service);
			click(d, R.id.business_Map);
			click(d, R.id.yuyue_btn);
			assertNull(shadowOf(d).getNextStartedActivity());
		});
		// Back online, a repeated pull works but reports that there is nothing new.
		MerchantTest.pull(l);
		waitForToast("暂无更新");
	}

	/** A store with no coordinates on record: its map finds no route and closes. */
	@Test
	public void convenienceStoreWithoutPlace() {
		// The record has only an id, a category and a title, with no latitude or longitude.
		JsonObject o = new JsonObject();
		o.addProperty("id", "7");
		o.addProperty("catid", "1");
		o.addProperty("title", "便民修鞋");
		server.add("convenience", o);
		CommunicationServiceActivity a = open(R.id.bianming_service, CommunicationServiceActivity.class);
		ListView l = a.findViewById(R.id.convenient_list);
		waitUntil(() -> l.getAdapter() != null);
		tapItem(l, "便民修鞋");
		CommunicationServiceDetailActivity d = next(a, CommunicationServiceDetailActivity.class);
		waitUntil(() -> text(d, R.id.business_title).equals("便民修鞋"));
		click(d, R.id.business_Map);
		MapActivity m = next(d, MapActivity.class);
		waitForToast("抱歉，未找到结果");
		assertTrue(m.isFinishing());
	}

	@Test
	public void onlineServices() {
		RechargeActivity a = open(R.id.navig_btn_life, R.id.recharge, RechargeActivity.class);
		GridView g = a.findViewById(R.id.gridView);
		// Waits until all three cells exist and each logo has been decoded into a BitmapDrawable.
		waitUntil(() -> g.getChildCount() == 3 && logo(g, 0) && logo(g, 1) && logo(g, 2));
		assertEquals("在线服务", text(a, R.id.head_title));
		assertEquals(Arrays.asList("话费充值", "水电煤缴费", "加油卡充值"), rows(g));
		// Each online service opens in the browser through ACTION_VIEW on its URL.
		tapItem(g, "水电煤缴费");
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("http://app.example/recharge/utility", i.getDataString());
	}

	private static boolean logo(GridView g, int i) {
		return ((ImageView) g.getChildAt(i).findViewById(R.id.commodity_imag)).getDrawable() instanceof BitmapDrawable;
	}

	/** The texts of the list's footer row. */
	private static List<String> footer(ListView l) {
		// The last adapter position is the footer row. It is inflated fresh with texts read from
		// it.
		return texts(l.getAdapter().getView(l.getCount() - 1, null, l));
	}

	/** Scrolls list up with the finger until its last row (the footer) shows. */
	private static void toEnd(ListView l) {
		// Up to 30 gestures, stopping once the last visible position reaches count - 1, the
		// footer. The footer showing is what asks for the next page.
		for (int k = 0; k < 30 && l.getLastVisiblePosition() < l.getCount() - 1; k++) {
			long t = SystemClock.uptimeMillis();
			// Each gesture goes down at y 300, moves 28 px ten times over 1000 ms to y 20, and
			// lifts 500 ms later, a 280 px drag.
			l.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 300, 0));
			for (int i = 1; i <= 10; i++)
				l.dispatchTouchEvent(MotionEvent.obtain(t, t + 100 * i, MotionEvent.ACTION_MOVE, 50, 300 - 28 * i, 0));
			l.dispatchTouchEvent(MotionEvent.obtain(t, t + 1500, MotionEvent.ACTION_UP, 50, 20, 0));
			// The idle between gestures lets the load-more request and the list's relayout run.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void nearbyReviews() {
		DZDPActivity a = open(R.id.dzdp, DZDPActivity.class);
		ListView l = a.findViewById(R.id.alliance_list);
		waitUntil(() -> l.getAdapter() != null);
		assertEquals("商户点评", text(a, R.id.head_title));
		assertEquals("火宫殿 麓山路3号 0731-82000001 74米", rows(l).get(0));
		// The first page shows 10 rows. Scrolling to the footer loads one more, 11 in all, and the
		// footer then reports everything loaded.
		assertEquals(10, rows(l).size());
		toEnd(l);
		waitUntil(() -> rows(l).size() == 11);
		assertEquals("星城烧烤", names(l).get(10));
		assertTrue(footer(l).contains("已加载全部"));
		tapItem(l, "文和友");
		DZDPDetailActivity d = next(a, DZDPDetailActivity.class);
		// The detail screen loads a URL built from the chosen business.
		assertEquals("http://app.example/dzdp/1002", shadowOf((WebView) d.findViewById(R.id.detail_web_view)).getLastLoadedUrl());
	}

	@Test
	public void nearbyGroupBuys() {
		DZTuanActivity a = open(R.id.navig_btn_life, R.id.dztuan, DZTuanActivity.class);
		ListView l = a.findViewById(R.id.alliance_list);
		waitUntil(() -> l.getAdapter() != null);
		assertEquals("周边团购", text(a, R.id.head_title));
		assertEquals("火宫殿双人套餐 臭豆腐+糖油粑粑+姊妹团子 74米 已购买:1200 ￥68.0 ￥98.0", rows(l).get(0));
		toEnd(l);
		waitUntil(() -> rows(l).size() == 11); // the deals of 长沙 only
		tapItem(l, "电影票2张");
		DZDPDetailActivity d = next(a, DZDPDetailActivity.class);
		assertEquals("http://app.example/dzdp/2003", shadowOf((WebView) d.findViewById(R.id.detail_web_view)).getLastLoadedUrl());
	}

	/** Left before the first location fix: nothing loads afterwards. */
	@Test
	public void nearbyLeftBeforeTheFix() {
		// For both buttons, the intent that tap started is used to build the screen by hand. The
		// screen runs through destroy before any location fix, and after settling its list still
		// has no adapter.
		for (int id : new int[] { R.id.dzdp, R.id.dztuan }) {
			Intent i = shadowOf(tap(R.id.navig_btn_main, id)).getNextStartedActivity();
			Class<? extends Activity> cls = id == R.id.dzdp ? DZDPActivity.class : DZTuanActivity.class;
			Activity a = Robolectric.buildActivity(cls, i).create().start().resume().pause().stop().destroy().get();
			settle();
			assertNull(((ListView) a.findViewById(R.id.alliance_list)).getAdapter());
		}
	}

	@Test
	public void nearbyUpToFivePagesOrFailed() {
		// 50 businesses are added to the 11 already seeded, 61 in all.
		for (int i = 0; i < 50; i++) {
			JsonObject o = new JsonObject();
			o.addProperty("business_id", String.valueOf(3000 + i));
			o.addProperty("name", "小店" + i);
			o.addProperty("latitude", "28.3");
			o.addProperty("longitude", "113.1");
			server.add("dzdp", o);
		}
		DZDPActivity a = open(R.id.dzdp, DZDPActivity.class);
		ListView l = a.findViewById(R.id.alliance_list);
		waitUntil(() -> l.getAdapter() != null);
		// Eight rounds of scrolling, each settled, are more than enough to load every page the
		// screen allows.
		for (int k = 0; k < 8; k++) { // more than enough scrolls for 61 businesses
			toEnd(l);
			settle();
		}
		// Only 50 rows appear out of 61, five pages of the 10 seen on the first load, and the
		// footer reports everything loaded.
		assertEquals(50, rows(l).size());
		assertTrue(footer(l).contains("已加载全部"));

		// Offline, the group-buy screen fails its first load and reports it by toast.
		offline(() -> {
			open(R.id.dztuan, DZTuanActivity.class);
			waitForToast("加载失败...");
		});
	}
}
