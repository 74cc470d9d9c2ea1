/*
 * Drives the shop end to end through the app's screens: the home tab's merchant list, a store's
 * goods grid and a goods page; buying now through a confirm dialog and the receiver form; editing
 * and checking out the cart tab; and the my-orders list. The helpers chain in a fixed order:
 * store() returns a detail page only after its grid is filled, and goods() taps into that grid.
 * Each checkout is checked against the server's state through orders() and order(i), while
 * AlipayUtils.setPaid and lastBean set and record the payment outcome. keysOffline holds the
 * server lock and swaps the proxy port so one payment request fails.
 */
package com.belvirix.blife.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.android.msp.AlipayUtils;
import com.belvirix.blife.AppTest;
import com.belvirix.blife.R;
import com.belvirix.blife.activity.AllianceBusinessActivity;
import com.belvirix.blife.activity.AllianceBusinessCommodityDetailActivity;
import com.belvirix.blife.activity.AllianceBusinessDetailActivity;
import com.belvirix.blife.activity.MainActivity;
import com.belvirix.blife.activity.MyIndentActivity;
import com.belvirix.blife.activity.ShoppingCarActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/** The goods page and buy now, the cart and checkout, my orders. */
public class ShopTest extends AppTest {

	/** The goods page, from the store reached through the home tab's merchants. */
	private AllianceBusinessCommodityDetailActivity goods(MainActivity main, String store, String goods) {
		return goods(store(main, store), goods);
	}

	/**
	 * Clicks the home tab's merchant button, taps the named store in the list and returns its
	 * detail page once the goods grid has an adapter, so goods(d, ...) can tap into it right away.
	 */
	private AllianceBusinessDetailActivity store(MainActivity main, String store) {
		click(main, R.id.alliance);
		AllianceBusinessActivity a = next(main, AllianceBusinessActivity.class);
		// The tap looks up the store by its text, so the list must be filled first.
		waitUntil(() -> ((ListView) a.findViewById(R.id.alliance_list)).getAdapter() != null);
		tapItem(a.findViewById(R.id.alliance_list), store);
		AllianceBusinessDetailActivity d = next(a, AllianceBusinessDetailActivity.class);
		waitUntil(() -> ((GridView) d.findViewById(R.id.alliance_gridView)).getAdapter() != null);
		return d;
	}

	/**
	 * The wait ends on either the goods title or any toast, so an offline load, as in
	 * buyNowChecks, still returns the page rather than waiting for a title that never comes.
	 */
	private AllianceBusinessCommodityDetailActivity goods(AllianceBusinessDetailActivity d, String goods) {
		tapItem(d.findViewById(R.id.alliance_gridView), goods);
		AllianceBusinessCommodityDetailActivity c = next(d, AllianceBusinessCommodityDetailActivity.class);
		waitUntil(() -> text(c, R.id.shop_title).equals(goods) || toast() != null);
		return c;
	}

	private static String see(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	/**
	 * Clicks, then drains the main looper, so posted work such as a new dialog or toast has run
	 * before the caller looks.
	 */
	private static void press(Dialog d, int id) {
		d.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The receiver form (pop_verify) now shown. */
	private static Dialog form() {
		// The newest dialog must be showing and hold the phone field, which tells the receiver
		// form apart from the confirm and progress dialogs.
		Dialog f = ShadowDialog.getLatestDialog();
		assertTrue(f.isShowing() && f.findViewById(R.id.infor_cel) != null);
		return f;
	}

	/** Buy now, confirmed: the receiver form. */
	private Dialog buy(AllianceBusinessCommodityDetailActivity c) {
		click(c, R.id.purchase_btn);
		// The purchase button first opens a confirm dialog, and only its OK leads to the receiver
		// form.
		press(ShadowDialog.getLatestDialog(), R.id.btn_dialog_ok);
		return form();
	}

	/** Waits for the toast as the clock moves (Alipay's stand-in answers 500 ms after doPay). */
	private void waitPaid(String text) {
		// Each check moves the main looper's clock forward by 100 ms, so delayed messages can run
		// between checks instead of the wait spinning on a frozen clock.
		waitUntil(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return text.equals(toast());
		});
	}

	/** Confirms the form with the order reaching the server but the payment keys after it out of reach. */
	private void keysOffline(Dialog f) {
		synchronized (server) { // the server answers the order once the lock is let go
			// Pressing and settling inside the lock sends the order request, which then waits on
			// the server.
			press(f, R.id.chooseOK_btn);
			settle();
			// Set while the lock is still held, so only requests made after the order, the
			// payment-key fetch among them, go through port 1.
			System.setProperty("http.proxyPort", "1");
		}
		try {
			waitPaid("支付失败,请重试.");
			assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the progress dialog
		} finally {
			// The server's port comes back even when the wait or assert fails, so later steps and
			// tests reach the server again.
			System.setProperty("http.proxyPort", String.valueOf(server.port()));
		}
	}

	private int orders() {
		return server.state().getAsJsonArray("orders").size();
	}

	/** Order i on the server: "store amount goodsxquantity.. status serial_no". */
	private String order(int i) {
		// For an order with one line item of quantity 1 this builds "<store> 68.00 <goods>x1
		// <status> <serial>".
		JsonObject o = server.state().getAsJsonArray("orders").get(i).getAsJsonObject();
		String r = o.get("store_name").getAsString() + " " + o.get("amount").getAsString();
		// One "namexquantity" token is added per goodlist entry, in server order, and an empty
		// goodlist adds none.
		for (var e : o.getAsJsonArray("goodlist"))
			r += " " + e.getAsJsonObject().get("goods_name").getAsString() + "x" + e.getAsJsonObject().get("quantity").getAsString();
		return r + " " + o.get("status").getAsString() + " " + o.get("serial_no").getAsString();
	}

	@Test
	public void goodsPageAndAddToCart() {
		loginAs("13800000001", "123456");
		MainActivity main = start();
		AllianceBusinessCommodityDetailActivity c = goods(main, "湘味小厨麓山店", "剁椒鱼头");
		assertEquals("商品信息", text(c, R.id.head_title));
		assertEquals("￥68.00", text(c, R.id.shop_pirc));
		assertEquals("招牌菜", text(c, R.id.summary));
		assertTrue(shadowOf((WebView) c.findViewById(R.id.shop_webView)).getLastLoadDataWithBaseURL().data.contains("<p>新鲜鱼头配自制剁椒。</p>"));
		// The logo arrives later than the text fields, hence the wait.
		waitUntil(() -> ((ImageView) c.findViewById(R.id.shop_logo)).getDrawable() instanceof BitmapDrawable);
		click(c, R.id.add_shopchar);
		assertEquals("添加成功！！", toast());
		assertFalse(c.findViewById(R.id.add_shopchar).isClickable());
		// A second trip through the store list still finds the button disabled, so the state
		// outlives the page that set it.
		assertFalse(goods(main, "湘味小厨麓山店", "剁椒鱼头").findViewById(R.id.add_shopchar).isClickable());
	}

	@Test
	public void buyNow() {
		loginAs("13800000001", "123456");
		MainActivity main = start();
		AllianceBusinessCommodityDetailActivity c = goods(main, "湘味小厨麓山店", "剁椒鱼头");
		click(c, R.id.purchase_btn);
		Dialog confirm = ShadowDialog.getLatestDialog();
		// The confirm text is split over two views; joined with a space, they read as the goods
		// name followed by the price.
		assertEquals("即将购买: 剁椒鱼头,价格:68.00", see(confirm, R.id.tv_dialog_hint) + " " + see(confirm, R.id.tv_phone));
		press(confirm, R.id.btn_dialog_ok);
		Dialog f = form();
		assertEquals(Arrays.asList("张三", "13800000001", "湖南省长沙市岳麓区麓山路1号"),
				Arrays.asList(see(f, R.id.infor_name), see(f, R.id.infor_cel), see(f, R.id.infor_add)));
		int before = orders();
		press(f, R.id.chooseOK_btn);
		waitPaid("支付出错,请重试.");
		assertEquals(before + 1, orders());
		// The stored store_name is shorter than the store list entry that was tapped, and the
		// amount keeps two decimals.
		assertEquals("湘味小厨 68.00 剁椒鱼头x1 未付款 " + AlipayUtils.lastBean().out_trade_no, order(before));
		assertEquals("68.00", AlipayUtils.lastBean().total_fee);

		AlipayUtils.setPaid(true);
		press(buy(c), R.id.chooseOK_btn);
		waitPaid("支付成功");
	}

	@Test
	public void buyNowChecks() {
		MainActivity main = start();
		AllianceBusinessDetailActivity d = store(main, "邻里超市");
		AllianceBusinessCommodityDetailActivity c = goods(d, "鲜牛奶1L");
		click(c, R.id.purchase_btn); // a guest gets the login dialog
		Dialog login = ShadowDialog.getLatestDialog();
		assertNotNull(login.findViewById(R.id.btn_login));
		((TextView) login.findViewById(R.id.et_user_name)).setText("13800000002");
		((TextView) login.findViewById(R.id.et_password)).setText("654321");
		press(login, R.id.btn_login);
		waitForToast("登录成功！");

		Dialog f = buy(c);
		((TextView) f.findViewById(R.id.infor_cel)).setText("1380000");
		press(f, R.id.chooseOK_btn);
		assertEquals("您输入的手机号码格式有误.", toast());
		((TextView) f.findViewById(R.id.infor_cel)).setText("13800000002");
		((TextView) f.findViewById(R.id.infor_name)).setText("");
		int before = orders();
		press(f, R.id.chooseOK_btn); // a field left empty: nothing happens
		settle();
		assertTrue(f.isShowing());
		((TextView) f.findViewById(R.id.infor_name)).setText("李四");
		// Inside offline the order request cannot reach the server, so the progress dialog closes
		// with the failure toast.
		offline(() -> {
			press(f, R.id.chooseOK_btn);
			waitForToast("支付失败,请重试.");
			assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the progress dialog
			// goods() returns here on the network toast, since the title never loads.
			AllianceBusinessCommodityDetailActivity none = goods(d, "有机大米5kg");
			waitForToast("网络连接失败,请检查网络...");
			click(none, R.id.purchase_btn); // nothing loaded, nothing to buy or add
			click(none, R.id.add_shopchar);
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		});
		assertEquals(before, orders());
		AlipayUtils.setPaid(true);
		// Payment is set to succeed, but keysOffline makes the key request fail, so the toast is
		// still the failure one.
		keysOffline(buy(c));
	}

	/** Adds goods to the cart from their goods page. */
	private void add(MainActivity main, String store, String goods) {
		click(goods(main, store, goods), R.id.add_shopchar);
		assertEquals("添加成功！！", toast());
	}

	/**
	 * ListView children cover only the visible rows, so the child index is the position minus the
	 * first visible position; for example, position 1 with position 0 first is child 1.
	 */
	private View row(ListView l, int i) {
		return l.getChildAt(i - l.getFirstVisiblePosition());
	}

	@Test
	public void cartAndCheckout() {
		loginAs("13800000001", "123456");
		MainActivity main = start();
		add(main, "湘味小厨麓山店", "剁椒鱼头");
		add(main, "湘味小厨麓山店", "小炒黄牛肉");
		add(main, "邻里超市", "鲜牛奶1L");
		click(main, R.id.navig_btn_shop);
		ListView l = main.findViewById(R.id.shopping_listview);
		// 68 + 48 + 12.5 = 128.5, shown with one decimal.
		waitUntil(() -> text(main, R.id.summation).equals("合计：￥128.5"));
		assertEquals(Arrays.asList("剁椒鱼头 ¥ 68.0 - 1 + 删除", "小炒黄牛肉 ¥ 48.0 - 1 + 删除", "鲜牛奶1L ¥ 12.5 - 1 + 删除"), rows(l));
		// Deleting position 1 removes the second goods, so the total drops to 128.5 - 48 = 80.5.
		row(l, 1).findViewById(R.id.shopingchar_delete).performClick();
		settle();
		assertEquals(Arrays.asList("剁椒鱼头 ¥ 68.0 - 1 + 删除", "鲜牛奶1L ¥ 12.5 - 1 + 删除"), rows(l));
		assertEquals("合计：￥80.5", text(main, R.id.summation));
		// Two adds and one subtract leave the second row at quantity 2, so the total becomes 68 +
		// 2 x 12.5 = 93.0.
		row(l, 1).findViewById(R.id.btn_add).performClick();
		row(l, 1).findViewById(R.id.btn_add).performClick();
		row(l, 1).findViewById(R.id.btn_subtract).performClick();
		settle();
		assertEquals("鲜牛奶1L ¥ 12.5 - 2 + 删除", rows(l).get(1));
		assertEquals("合计：￥93.0", text(main, R.id.summation));

		// Searching from the list's parent keeps the id lookup inside the cart screen's view tree.
		FrameLayout slides = ((View) l.getParent()).findViewById(R.id.main_viewflow); // the home tab has one too
		waitUntil(() -> slides.getChildCount() > 0);

		AlipayUtils.setPaid(true);
		click(main, R.id.shopping_buy);
		keysOffline(form());
		// The count is read only after the failed attempt, since that attempt's orders already
		// reached the server.
		int before = orders();
		click(main, R.id.shopping_buy);
		press(form(), R.id.chooseOK_btn);
		waitPaid("支付成功");
		// One payment of 93.0 covers both stores, while each store's order holds its own amount:
		// 68.00 and 2 x 12.50 = 25.00.
		assertEquals("93.0", AlipayUtils.lastBean().total_fee);
		assertEquals(before + 2, orders());
		String serial = AlipayUtils.lastBean().out_trade_no;
		assertEquals("湘味小厨 68.00 剁椒鱼头x1 未付款 " + serial, order(before));
		assertEquals("邻里超市 25.00 鲜牛奶1Lx2 未付款 " + serial, order(before + 1));

		// Tapping the cart screen's first slide opens a goods page.
		slides.getChildAt(0).performClick();
		next(main, AllianceBusinessCommodityDetailActivity.class);
	}

	/** User 2: no cart, no orders. */
	@Test
	public void emptyCartNoOrdersGuestCheckout() {
		loginAs("13800000002", "654321");
		MainActivity main = start();
		click(main, R.id.navig_btn_my);
		click(main, R.id.setting_btn_my_order);
		next(main, MyIndentActivity.class);
		waitForToast("您还没有订单！");
		// The goods page's head_service button opens the cart screen, which starts empty for this
		// user.
		AllianceBusinessCommodityDetailActivity c = goods(main, "茶颜小馆", "招牌奶茶");
		click(c, R.id.head_service);
		ShoppingCarActivity s = next(c, ShoppingCarActivity.class);
		assertEquals("购物车", text(s, R.id.head_title));
		assertEquals("还没有中意的商品，赶紧去精选特价中寻找你最爱的商品吧。", toast());
		assertEquals("购物车是空的", text(s, com.lanrilor.framework.R.id.footer_loadMoreButton));
		click(s, R.id.shopping_buy);
		assertEquals("您还没有商品.", toast());

		add(main, "茶颜小馆", "招牌奶茶");
		click(main, R.id.navig_btn_shop);
		assertEquals(1, rows((ListView) main.findViewById(R.id.shopping_listview)).size());
		click(main, R.id.navig_btn_my);
		click(main, R.id.setting_btn_logins); // log out
		// The cart row remains after logout, checkout asks for a login, and the row's buttons
		// still work: one add and then a delete empty the cart.
		assertNull(app().user);
		click(main, R.id.navig_btn_shop);
		click(main, R.id.shopping_buy);
		assertEquals("请先登录，再进行操作。。。", toast());
		ListView l = main.findViewById(R.id.shopping_listview);
		row(l, 0).findViewById(R.id.btn_add).performClick();
		row(l, 0).findViewById(R.id.shopingchar_delete).performClick(); // the only row, of 2
		settle();
		assertEquals("合计：￥0.0", text(main, R.id.summation));
	}

	@Test
	public void myOrders() {
		loginAs("13800000001", "123456");
		MainActivity main = start();
		click(main, R.id.navig_btn_my);
		click(main, R.id.setting_btn_my_order);
		MyIndentActivity m = next(main, MyIndentActivity.class);
		assertEquals("我的订单", text(m, R.id.head_title));
		ListView l = m.findViewById(R.id.expandableListView);
		waitUntil(() -> l.getChildCount() == 2);
		// Expected times use the same pattern and the default time zone, so the check holds
		// wherever it runs.
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		assertEquals(Arrays.asList("订单号：DD202405020002 快递公司： 下单时间：" + f.format(new Date(1714640000000L))
				+ " 订单状态：未付款 快递单号： 商品名称：鲜牛奶1L 商品价格：12.50 数量：2 取消订单", "订单号：DD202405010001 快递公司：顺丰速运 下单时间："
				+ f.format(new Date(1714550000000L)) + " 订单状态：买家已付款 快递单号：SF1000000009 商品名称：剁椒鱼头 商品价格：68.00 数量：2 确认收货"), rows(l));
		row(l, 1).findViewById(R.id.indent_zt).performClick();
		waitForToast("收货成功");
		row(l, 0).findViewById(R.id.indent_zt).performClick();
		waitForToast("订单取消成功！");
		assertTrue(order(0).contains(" 已收货 ") && order(1).contains(" 已取消 "));
		row(l, 0).findViewById(R.id.indent_zt).performClick();
		waitForToast("该订单已经取消，或您已收货");
	}

	/** A received order with no goods, bound into a row that showed an unpaid order, as the list does when scrolled. */
	@Test
	public void reusedOrderRow() {
		// Sets the fields on the JsonObject taken from the first order and passes it to
		// server.add. This gives the list a third entry with its own serial number, a received
		// status and an empty goodlist.
		JsonObject o = server.state().getAsJsonArray("orders").get(0).getAsJsonObject();
		o.addProperty("id", "3");
		o.addProperty("order_sn", "DD202405030003");
		o.addProperty("status", "已收货");
		o.add("goodlist", new JsonArray());
		server.add("orders", o);
		loginAs("13800000001", "123456");
		MainActivity main = start();
		click(main, R.id.navig_btn_my);
		click(main, R.id.setting_btn_my_order);
		ListView l = next(main, MyIndentActivity.class).findViewById(R.id.expandableListView);
		waitUntil(() -> l.getAdapter() != null && l.getAdapter().getCount() == 3);
		// Row 1's view is built first and handed in as convertView for position 0, as a scrolled
		// list does. The asserts check that no goods text and no action button carry over from the
		// unpaid order.
		View row = l.getAdapter().getView(0, l.getAdapter().getView(1, null, l), l);
		assertTrue(texts(row).contains("订单号：DD202405030003"));
		assertFalse(texts(row).contains("商品名称：鲜牛奶1L"));
		assertEquals(View.GONE, row.findViewById(R.id.indent_zt).getVisibility());
	}
}
