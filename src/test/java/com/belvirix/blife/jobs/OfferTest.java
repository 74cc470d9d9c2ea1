/*
 * Drives the special-offers flow through the UI. offers() opens the home tab's price button and
 * waits for its slide strip to fill. category() opens one category screen and waits for its
 * progress bar to go. coupon() chains both through the all-goods category and taps its first
 * slide. The tests check titles, the goods order under each sort button, the screens that tapped
 * goods and slides open, and claiming a coupon as a logged-in user, as a guest, offline, and after
 * the server's coupons are cleared.
 */
package com.belvirix.blife.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvirix.blife.AppTest;
import com.belvirix.blife.R;
import com.belvirix.blife.activity.AllianceBusinessCommodityDetailActivity;
import com.belvirix.blife.activity.BargainPriceActivity;
import com.belvirix.blife.activity.BargainPriceDetail;
import com.belvirix.blife.activity.MainActivity;
import com.belvirix.blife.activity.SaleDetailActivity;

/** Special offers and claiming a coupon. */
public class OfferTest extends AppTest {

	/** The special offers from the home tab's price button, once its slides show. */
	private BargainPriceActivity offers(MainActivity main) {
		click(main, R.id.price);
		BargainPriceActivity b = next(main, BargainPriceActivity.class);
		// Waiting for at least one slide lets callers tap getChildAt(0) without getting a null
		// child.
		waitUntil(() -> slides(b).getChildCount() > 0);
		return b;
	}

	private static FrameLayout slides(Activity a) {
		return a.findViewById(R.id.main_viewflow);
	}

	/** The category screen that button opens, once its goods show. */
	private BargainPriceDetail category(BargainPriceActivity b, int button) {
		click(b, button);
		BargainPriceDetail d = next(b, BargainPriceDetail.class);
		// The progress bar turning GONE marks the goods as loaded; reading the grid earlier could
		// see an empty or partial list.
		waitUntil(() -> d.findViewById(R.id.show_progressBar).getVisibility() == View.GONE);
		return d;
	}

	private static List<String> goods(BargainPriceDetail d) {
		// Each row's text begins with the goods name and a space, so split(" ")[0] keeps only the
		// name: the row "洗剪吹套餐 资深发型师 ¥38.00 ¥68.00" gives "洗剪吹套餐".
		return rows((GridView) d.findViewById(R.id.alliance_gridView)).stream().map(r -> r.split(" ")[0]).toList();
	}

	/** The coupon screen from the first coupon slide of the special offers, once loaded. */
	private SaleDetailActivity coupon(MainActivity main) {
		// Coupons are reached through the all-goods category, whose slides open
		// SaleDetailActivity; the offers screen's own slides open a commodity screen instead.
		BargainPriceDetail d = category(offers(main), R.id.btn_all);
		waitUntil(() -> slides(d).getChildCount() > 0);
		slides(d).getChildAt(0).performClick();
		SaleDetailActivity s = next(d, SaleDetailActivity.class);
		waitUntil(() -> s.findViewById(R.id.sale_progressBar).getVisibility() == View.GONE);
		return s;
	}

	@Test
	public void specialOffers() {
		MainActivity main = start();
		BargainPriceActivity b = offers(main);
		assertEquals("精选特价", text(b, R.id.head_title));
		BargainPriceDetail d = category(b, R.id.btn_2);
		assertEquals("新品首发", text(d, R.id.head_title));
		assertEquals("洗剪吹套餐 资深发型师 ¥38.00 ¥68.00", rows((GridView) d.findViewById(R.id.alliance_gridView)).get(0));
		assertEquals(Arrays.asList("洗剪吹套餐", "洗衣液3kg", "剁椒鱼头"), goods(d));
		tapItem(d.findViewById(R.id.alliance_gridView), "洗衣液3kg");
		AllianceBusinessCommodityDetailActivity g = next(d, AllianceBusinessCommodityDetailActivity.class);
		waitUntil(() -> text(g, R.id.shop_title).equals("洗衣液3kg"));

		d = category(b, R.id.btn_3);
		assertEquals("每日最惠", text(d, R.id.head_title));
		assertEquals(Arrays.asList("手机贴膜", "鲜牛奶1L", "小炒黄牛肉"), goods(d));
		// Each radio button re-sorts the same three goods in the already open screen, so goods(d)
		// is read again after every click.
		click(d, R.id.radio_t);
		assertEquals(Arrays.asList("鲜牛奶1L", "手机贴膜", "小炒黄牛肉"), goods(d));
		click(d, R.id.radio_s);
		assertEquals(Arrays.asList("鲜牛奶1L", "小炒黄牛肉", "手机贴膜"), goods(d));
		click(d, R.id.radio_o);
		assertEquals("手机贴膜", goods(d).get(0));
		d = category(b, R.id.btn_4);
		assertEquals("热门商品", text(d, R.id.head_title));
		assertEquals(Arrays.asList("招牌奶茶", "有机大米5kg"), goods(d));
		BargainPriceDetail all = category(b, R.id.btn_all);
		assertEquals("超市特价区", text(all, R.id.head_title));
		// The all-goods category holds the eight goods of the three categories in one interleaved
		// order.
		assertEquals(Arrays.asList("手机贴膜", "洗剪吹套餐", "招牌奶茶", "洗衣液3kg", "鲜牛奶1L", "有机大米5kg", "小炒黄牛肉", "剁椒鱼头"), goods(all));
		waitUntil(() -> slides(all).getChildCount() > 0);
		slides(all).getChildAt(0).performClick();
		SaleDetailActivity s = next(all, SaleDetailActivity.class);
		waitUntil(() -> text(s, R.id.sale_title).equals("邻里超市9折券"));

		// b's slides were already loaded by offers(), so its first slide can be tapped without
		// waiting again.
		slides(b).getChildAt(0).performClick();
		AllianceBusinessCommodityDetailActivity r = next(b, AllianceBusinessCommodityDetailActivity.class);
		waitUntil(() -> text(r, R.id.shop_title).equals("剁椒鱼头"));
	}

	@Test
	public void claimCoupon() {
		// Logging in before start() makes the claim run as this account instead of hitting the
		// guest login dialog that claimChecks covers.
		loginAs("13800000002", "654321");
		MainActivity main = start();
		SaleDetailActivity s = coupon(main);
		assertEquals("优惠券详情", text(s, R.id.head_title));
		assertEquals("邻里超市9折券", text(s, R.id.sale_title));
		assertTrue(shadowOf((WebView) s.findViewById(R.id.sale_content)).getLastLoadDataWithBaseURL().data.contains("<p>全场9折，特价商品除外。</p>"));
		// The thumbnail arrives asynchronously, so the test waits until the ImageView holds a
		// BitmapDrawable.
		waitUntil(() -> ((ImageView) s.findViewById(R.id.sale_thumb)).getDrawable() instanceof BitmapDrawable);
		assertTrue(s.findViewById(R.id.sale_subimt).isClickable());
		click(s, R.id.sale_subimt);
		waitForToast("领取成功！");
		// After a successful claim the button stops being clickable, so this screen cannot claim
		// the same coupon twice.
		assertFalse(s.findViewById(R.id.sale_subimt).isClickable());
		// The server's coupons array at index 1 must show a receives count of 41 after this one
		// claim.
		assertEquals("41", server.state().getAsJsonArray("coupons").get(1).getAsJsonObject().get("receives").getAsString());
		// A freshly opened coupon screen already shows the button unclickable, so the claimed
		// state is loaded again rather than kept by the earlier screen.
		assertFalse(coupon(main).findViewById(R.id.sale_subimt).isClickable());
	}

	@Test
	public void claimChecks() {
		MainActivity main = start();
		SaleDetailActivity s = coupon(main);
		click(s, R.id.sale_subimt); // a guest gets the login dialog
		Dialog login = ShadowDialog.getLatestDialog();
		((TextView) login.findViewById(R.id.et_user_name)).setText("13800000001");
		((TextView) login.findViewById(R.id.et_password)).setText("123456");
		login.findViewById(R.id.btn_login).performClick();
		waitForToast("登录成功！");
		// settle() lets the work that follows the login finish before the button's clickable state
		// is read.
		settle();
		assertTrue(s.findViewById(R.id.sale_subimt).isClickable());
		// Offline, the claim shows only the network toast, and the button is still unclickable
		// afterwards.
		offline(() -> {
			click(s, R.id.sale_subimt);
			waitForToast("网络连接失败,请检查网络...");
		});
		assertFalse(s.findViewById(R.id.sale_subimt).isClickable());

		BargainPriceDetail d = category(offers(main), R.id.btn_all);
		waitUntil(() -> slides(d).getChildCount() > 0);
		// Clearing the coupons after the slides loaded makes the tapped slide refer to a coupon
		// the server no longer has, so the detail screen toasts and finishes itself.
		server.clear("coupons"); // withdrawn since the slides loaded
		slides(d).getChildAt(0).performClick();
		SaleDetailActivity gone = next(d, SaleDetailActivity.class);
		waitForToast("没有该优惠券信息！");
		assertTrue(gone.isFinishing());
	}
}
