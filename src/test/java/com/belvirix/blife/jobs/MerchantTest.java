/*
 * Exercises the merchants list, a merchant's page, merchant search and the driving route to a
 * merchant under Robolectric, against the test server's data. The device location comes from the
 * blife.location system property: tests set it before opening screens, and locationBack clears it
 * after each test so it cannot leak into the next one. merchants opens the list from the home tab.
 * names reduces rows to their first word. category taps a pager cell and waits for the list to
 * change or for a toast, since failed loads report by toast instead of filling the list. pull
 * drives pull-to-refresh with synthetic touches and is shared with NearbyTest.
 */
package com.belvirix.blife.jobs;

import static org.junit.Assert.*;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.belvirix.blife.AppTest;
import com.belvirix.blife.R;
import com.belvirix.blife.activity.AllianceBusinessActivity;
import com.belvirix.blife.activity.AllianceBusinessCommodityDetailActivity;
import com.belvirix.blife.activity.AllianceBusinessDetailActivity;
import com.belvirix.blife.activity.MainActivity;
import com.belvirix.blife.activity.MapActivity;
import com.belvirix.blife.activity.SaleDetailActivity;

import static org.robolectric.Shadows.shadowOf;

/** Local merchants, a merchant's page and the route to a merchant. */
public class MerchantTest extends AppTest {

	@After
	public void locationBack() {
		// Without clearing, a location set by one test would carry into the next.
		System.clearProperty("blife.location");
	}

	/** The merchants' screen from the home tab, once its list has loaded. */
	private AllianceBusinessActivity merchants() {
		MainActivity main = start();
		click(main, R.id.alliance);
		AllianceBusinessActivity a = next(main, AllianceBusinessActivity.class);
		ListView l = a.findViewById(R.id.alliance_list);
		// Failure paths toast and leave the adapter unset, so either outcome ends the wait.
		waitUntil(() -> l.getAdapter() != null || toast() != null);
		return a;
	}

	private List<String> names(AllianceBusinessActivity a) {
		// Keeps only the text before the first space of each row, which is the merchant's name in
		// these rows.
		return rows((ListView) a.findViewById(R.id.alliance_list)).stream().map(r -> r.split(" ")[0]).toList();
	}

	/** Taps the category shown as name on page (from 0) of the category pager and waits for the list to change. */
	private void category(AllianceBusinessActivity a, int page, String name) {
		ViewPager vp = a.findViewById(R.id.myviewpager);
		vp.setCurrentItem(page);
		// The snapshot taken before the tap lets the wait tell when the list has changed. A
		// category that yields nothing ends the wait by toast instead.
		List<String> before = names(a);
		tapItem(vp.getChildAt(page), name);
		waitUntil(() -> !names(a).equals(before) || toast() != null);
	}

	@Test
	public void merchantsByDistanceAndCategory() {
		// Standing at the first merchant makes its distance 0 m, and the rows then come in
		// distance order: 0 m, then 3.356 km, and so on.
		System.setProperty("blife.location", "28.2,112.93"); // at 丽人美发
		AllianceBusinessActivity a = merchants();
		assertEquals("联盟商家", text(a, R.id.head_title));
		List<String> rows = rows((ListView) a.findViewById(R.id.alliance_list));
		assertEquals("丽人美发 剪发烫染 距离：0米", rows.get(0));
		assertEquals("湘味小厨麓山店 正宗湘菜，家常味道 距离：3.356千米", rows.get(1));
		assertEquals(Arrays.asList("丽人美发", "湘味小厨麓山店", "邻里超市", "茶颜小馆", "数码之家", "江景酒店"), names(a));
		ViewPager vp = a.findViewById(R.id.myviewpager);
		// Nine categories, eight on the first page and one on the second, give a pager of 2 pages.
		assertEquals(2, vp.getAdapter().getCount());
		assertEquals(Arrays.asList("美食", "超市", "服装", "美容", "休闲", "教育", "家政", "数码"), rows((GridView) vp.getChildAt(0)));
		assertEquals(Arrays.asList("酒店"), rows((GridView) vp.getChildAt(1)));
		category(a, 1, "酒店"); // the first cell of the second page
		assertEquals(Arrays.asList("江景酒店"), names(a));
		category(a, 0, "美食");
		assertEquals(Arrays.asList("湘味小厨麓山店", "茶颜小馆"), names(a));

		tapItem(a.findViewById(R.id.alliance_list), "茶颜小馆");
		AllianceBusinessDetailActivity d = next(a, AllianceBusinessDetailActivity.class);
		assertEquals("茶颜小馆", text(d, R.id.head_title));
	}

	@Test
	public void merchantPage() {
		AllianceBusinessActivity a = merchants();
		tapItem(a.findViewById(R.id.alliance_list), "湘味小厨麓山店");
		AllianceBusinessDetailActivity d = next(a, AllianceBusinessDetailActivity.class);
		GridView goods = d.findViewById(R.id.alliance_gridView);
		// The goods load after the page opens, so the adapter is waited for before reading rows.
		waitUntil(() -> goods.getAdapter() != null);
		assertEquals("湘味小厨麓山店", text(d, R.id.head_title));
		assertEquals("农家小炒肉 湘菜经典 ¥32.00 ¥38.00", rows(goods).get(0));
		assertEquals(Arrays.asList("农家小炒肉", "小炒黄牛肉", "剁椒鱼头"), goodsNames(goods));
		// count_btn reorders the goods. pirc_btn brings back the listed order, and new_btn keeps
		// the same first item.
		click(d, R.id.count_btn);
		assertEquals(Arrays.asList("小炒黄牛肉", "剁椒鱼头", "农家小炒肉"), goodsNames(goods));
		click(d, R.id.pirc_btn);
		assertEquals(Arrays.asList("农家小炒肉", "小炒黄牛肉", "剁椒鱼头"), goodsNames(goods));
		click(d, R.id.new_btn);
		assertEquals("农家小炒肉", goodsNames(goods).get(0));

		tapItem(goods, "剁椒鱼头");
		AllianceBusinessCommodityDetailActivity g = next(d, AllianceBusinessCommodityDetailActivity.class);
		waitUntil(() -> text(g, R.id.shop_title).equals("剁椒鱼头"));

		// The coupon slides load separately. Clicking the first slide opens its sale detail.
		FrameLayout slides = d.findViewById(R.id.main_viewflow);
		waitUntil(() -> slides.getChildCount() > 0);
		slides.getChildAt(0).performClick();
		SaleDetailActivity s = next(d, SaleDetailActivity.class);
		waitUntil(() -> text(s, R.id.sale_title).equals("湘味小厨满100减20"));

		// Going back to the list screen still held in a, this store loads goods but no slides, so
		// main_viewflow stays empty.
		tapItem(a.findViewById(R.id.alliance_list), "丽人美发"); // a store with no coupons
		AllianceBusinessDetailActivity other = next(a, AllianceBusinessDetailActivity.class);
		GridView otherGoods = other.findViewById(R.id.alliance_gridView);
		waitUntil(() -> otherGoods.getAdapter() != null);
		assertEquals(0, ((FrameLayout) other.findViewById(R.id.main_viewflow)).getChildCount());
	}

	@Test
	public void merchantSearch() {
		System.setProperty("blife.location", "28.2,112.93"); // at 丽人美发
		AllianceBusinessActivity a = merchants();
		click(a, R.id.seek_btn);
		// An empty query is checked without a wait, so its toast is shown at once, before any
		// request.
		assertEquals("请输入搜索内容...", toast());
		TextView q = a.findViewById(R.id.seek_text);
		q.setText("洗车");
		click(a, R.id.seek_btn);
		// A query with no match toasts. A match shows seek_list with the single result and its
		// distance.
		waitForToast("没有找到您要的内容...");
		q.setText("超市");
		click(a, R.id.seek_btn);
		ListView found = a.findViewById(R.id.seek_list);
		waitUntil(() -> found.getVisibility() == View.VISIBLE);
		assertEquals(Arrays.asList("邻里超市 生鲜日用，送货上门 距离：3.747千米"), rows(found));
		tapItem(found, "邻里超市");
		AllianceBusinessDetailActivity d = next(a, AllianceBusinessDetailActivity.class);
		assertEquals("邻里超市", text(d, R.id.head_title));
		click(d, R.id.head_service);
		MapActivity m = next(d, MapActivity.class);
		waitUntil(() -> !map(m).getMap().getRoutes().isEmpty());
	}

	private static List<String> goodsNames(GridView g) {
		return rows(g).stream().map(r -> r.split(" ")[0]).toList();
	}

	@Test
	public void routeToMerchant() {
		AllianceBusinessActivity a = merchants();
		tapItem(a.findViewById(R.id.alliance_list), "邻里超市");
		AllianceBusinessDetailActivity d = next(a, AllianceBusinessDetailActivity.class);
		click(d, R.id.head_service);
		MapActivity m = next(d, MapActivity.class);
		assertEquals("商家位置", text(m, R.id.head_title));
		// The routes list is fetched once, and the same object is watched by the wait and by the
		// size check further down.
		List<DrivingRouteLine> routes = map(m).getMap().getRoutes();
		waitUntil(() -> !routes.isEmpty());
		DrivingRouteLine r = routes.get(0);
		assertEquals(28.228, r.start.latitude, 1e-9);
		assertEquals(112.939, r.start.longitude, 1e-9);
		assertEquals(28.232, r.end.latitude, 1e-9);
		assertEquals(112.942, r.end.longitude, 1e-9);
		assertEquals(533, r.distance);
		// Five seconds of looper time let another location fix arrive. The list still holds one
		// route afterwards, so replanning does not append a second one.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // the next fix plans again
		assertEquals(1, routes.size());
	}

	private static MapView map(MapActivity m) {
		return (MapView) ((FrameLayout) m.findViewById(R.id.map_view_Container)).getChildAt(0);
	}

	@Test
	public void merchantsRefusedOrUnreachable() {
		AllianceBusinessActivity a = merchants();
		category(a, 0, "服装");
		// An empty category toasts and hides pullRefreshView.
		assertEquals("该分类还没有商品！", toast());
		assertEquals(View.GONE, a.findViewById(R.id.pullRefreshView).getVisibility());

		// With the categories cleared on the server, a new merchants screen reports that there are
		// none.
		server.clear("cates");
		merchants();
		waitForToast("没有分类信息");

		// Offline, the list fails to load and shows the same toast as an empty category.
		offline(() -> {
			merchants();
			waitForToast("该分类还没有商品！");
		});

		ListView l = merchants().findViewById(R.id.alliance_list);
		offline(() -> {
			pull(l);
			waitForToast("网络连接失败,请检查网络...");
		});
		// The offline pull failed, and this online pull works, finding nothing new.
		pull(l); // a failed refresh can be tried again
		waitForToast("暂无更新");
	}

	/** Pulls the list's PullRefreshView down past its threshold. */
	static void pull(ListView l) {
		long t = SystemClock.uptimeMillis();
		// All four events share down time and event time t and stay at x 10, with y going 0, 200,
		// 400. They are dispatched to the list's parent, the refresh view, so the refresh view
		// sees the drag before the list does.
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 0 }, { MotionEvent.ACTION_MOVE, 200 }, { MotionEvent.ACTION_MOVE, 400 }, { MotionEvent.ACTION_UP, 400 } })
			((View) l.getParent()).dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 10, e[1], 0));
		// The idle lets the refresh request start before the caller waits on its toast.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void emptyMerchantPageAndNoRoute() {
		AllianceBusinessActivity a = merchants();
		// A merchant with nothing on record toasts and finishes its detail screen.
		tapItem(a.findViewById(R.id.alliance_list), "江景酒店");
		AllianceBusinessDetailActivity d = next(a, AllianceBusinessDetailActivity.class);
		waitForToast("店家什么都没留下！");
		assertTrue(d.isFinishing());

		// From this location the route search finds nothing, so the map screen toasts, finishes
		// and keeps no route.
		System.setProperty("blife.location", "48.85,2.35"); // abroad: outside the route search's area
		a = merchants();
		tapItem(a.findViewById(R.id.alliance_list), "邻里超市");
		d = next(a, AllianceBusinessDetailActivity.class);
		click(d, R.id.head_service);
		MapActivity m = next(d, MapActivity.class);
		waitForToast("抱歉，未找到结果");
		assertTrue(m.isFinishing());
		assertTrue(map(m).getMap().getRoutes().isEmpty());
		// The finished screen is destroyed explicitly, and 16 seconds of looper time then must add
		// no toast, so nothing left running after destroy reports again.
		ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(m); // the host ends the finished screen
		int toasts = ShadowToast.shownToastCount();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
		assertEquals(toasts, ShadowToast.shownToastCount());
	}
}
