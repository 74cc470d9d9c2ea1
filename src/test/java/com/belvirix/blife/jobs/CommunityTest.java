package com.belvirix.blife.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvirix.blife.AppTest;
import com.belvirix.blife.R;
import com.belvirix.blife.activity.ActivityDetailActivity;
import com.belvirix.blife.activity.MainActivity;
import com.belvirix.blife.activity.PropertyCommunityActivity;
import com.belvirix.blife.activity.PropertyInforDetailActivity;
import com.google.gson.JsonObject;

/** Community notices and community activities. */
public class CommunityTest extends AppTest {

	/** A finger moving slowly (no fling) from y0 to y1 over v. */
	private void drag(View v, float y0, float y1) {
		// Ten moves 100 ms apart, each covering a tenth of the distance. For a pull from 10 to 400
		// that is 39 px per 100 ms, slow enough for the view to treat it as a drag, not a fling.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y0, 0));
		for (int i = 1; i <= 10; i++) {
			t += 100;
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y0 + (y1 - y0) * i / 10, 0));
		}
		// The finger lifts 500 ms after the last move instead of at once, which keeps the release
		// speed low.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 50, y1, 0));
		// Runs what the touch handling posted, such as a refresh or a page load, before the caller
		// checks the list.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Pulls the list's PullRefreshView down past its threshold. */
	private void pull(ListView l) {
		// The gesture goes to the list's parent, the PullRefreshView. Sent to the list itself, it
		// would only scroll.
		drag((View) l.getParent(), 10, 400);
	}

	/** Scrolls the list up until its footer shows. */
	private void scrollToEnd(ListView l) {
		// At most 30 upward drags of 280 px each, so a list that stops growing ends the loop
		// instead of hanging. The loop stops once the last position, the footer row, is on screen.
		for (int k = 0; k < 30 && l.getLastVisiblePosition() < l.getCount() - 1; k++)
			drag(l, 300, 20);
	}

	/**
	 * i is an adapter position, turned into a child index. Only a row that is currently laid out
	 * can be read; any other gives null.
	 */
	private String row(ListView l, int i) {
		return ((TextView) l.getChildAt(i - l.getFirstVisiblePosition()).findViewById(R.id.infor_title)).getText().toString();
	}

	private String footer(ListView l) {
		// The footer's id comes from the framework library's R, not the app's.
		return ((TextView) l.findViewById(com.lanrilor.framework.R.id.footer_loadMoreButton)).getText().toString();
	}

	private <T extends Activity> T open(ListView l, int i, Class<T> cls) {
		// Position and id are both passed as i.
		l.performItemClick(l.getChildAt(i - l.getFirstVisiblePosition()), i, i);
		return next((Activity) l.getContext(), cls);
	}

	private ListView list(Activity a, int id) {
		ListView l = a.findViewById(id);
		// The footer alone is one child, so more than one child means at least one data row has
		// been laid out.
		waitUntil(() -> l.getAdapter() != null && l.getChildCount() > 1);
		return l;
	}

	/**
	 * steward opens the screen through the navig_btn_guanjia tab and wuye_infor; otherwise it goes
	 * through wuye_inform on the main page.
	 */
	private PropertyCommunityActivity community(boolean steward) {
		MainActivity main = start();
		if (steward) {
			click(main, R.id.navig_btn_guanjia);
			click(main, R.id.wuye_infor);
		} else
			click(main, R.id.wuye_inform);
		return next(main, PropertyCommunityActivity.class);
	}

	private void addNotice(String id, String type, String title) {
		JsonObject n = new JsonObject();
		n.addProperty("id", id);
		n.addProperty("type", type);
		n.addProperty("cid", "1");
		n.addProperty("title", title);
		n.addProperty("summary", title);
		// Adds to the server's "news" array, which news(id) reads back.
		server.add("news", n);
	}

	@Test
	public void notices() {
		loginAs("13800000001", "123456");
		PropertyCommunityActivity pc = community(false);
		assertEquals("物业通知公告", text(pc, R.id.head_title));
		ListView l = list(pc, R.id.infor_list);
		// Minus one for the footer row: the first page holds 20 notices.
		assertEquals(20, l.getAdapter().getCount() - 1);
		assertEquals("物业费调整说明", row(l, 0));
		addNotice("40", "inform", "停车场施工");
		addNotice("41", "inform", "中秋游园");
		pull(l);
		waitForToast("为您更新了2条数据");
		// The refresh puts the newer of the two added notices at the top.
		assertEquals("中秋游园", row(l, 0));
		scrollToEnd(l);
		// The list has 22 rows after the refresh; the next page brings it to 23.
		waitUntil(() -> l.getAdapter().getCount() - 1 == 23);
		// Scrolls again so the appended row and the footer come into view.
		scrollToEnd(l);
		assertEquals("停水通知", row(l, 22));
		assertEquals("已显示全部", footer(l));
		PropertyInforDetailActivity d = open(l, 21, PropertyInforDetailActivity.class);
		assertEquals("电梯年检", text(d, R.id.propertyinfor_title));
		// The detail body goes to the WebView through loadDataWithBaseURL; the last call's data is
		// checked.
		String html = shadowOf((WebView) d.findViewById(R.id.propertyinfor_content)).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("<p>1栋电梯6月5日上午年检，暂停使用两小时。</p>"));
	}

	@Test
	public void activities() {
		loginAs("13800000001", "123456");
		PropertyCommunityActivity pc = community(false);
		click(pc, R.id.radiobutton_activity);
		ListView l = list(pc, R.id.activity_list);
		assertEquals("亲子运动会", row(l, 0));
		assertEquals("端午包粽子", row(l, 1));
		assertEquals("已显示全部", footer(l));
		ActivityDetailActivity d = open(l, 1, ActivityDetailActivity.class);
		assertEquals("社区活动详情", text(d, R.id.head_title));
		assertEquals("端午包粽子", text(d, R.id.activity_title));
		String html = shadowOf((WebView) d.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("<p>6月10日上午在会所一起包粽子。</p>"));
		click(d, R.id.btn_canjia);
		waitForToast("参与成功");
		click(d, R.id.btn_canjia);
		waitForToast("您已经参与此活动");
		click(d, R.id.praise_btn);
		waitForToast("点赞成功");
		click(d, R.id.praise_btn);
		waitForToast("点赞失败");
		click(d, R.id.head_service);
		// Sharing starts a chooser, and the actual share intent rides in its EXTRA_INTENT.
		Intent share = shadowOf(d).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("端午包粽子-<p>6月10日上午在会所一起包粽子。</p>...小伙伴们赶紧来看看吧..http://www.community.example",
				share.getStringExtra(Intent.EXTRA_TEXT));
		click(d, R.id.btn_call);
		AlertDialog call = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否拨打:  000-0000-0000", shadowOf(call).getMessage().toString());
		call.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the button's handler so the dial intent is started before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent dial = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:000-0000-0000", dial.getDataString());
	}

	/** An activity whose detail failed to load has nothing to share. */
	@Test
	public void activityDetailNotLoaded() {
		// No login: anonymous browsing of the default community.
		PropertyCommunityActivity pc = community(false);
		click(pc, R.id.radiobutton_activity);
		ListView l = list(pc, R.id.activity_list);
		offline(() -> {
			ActivityDetailActivity d = open(l, 0, ActivityDetailActivity.class);
			waitForToast("网络连接失败,请检查网络...");
			click(d, R.id.head_service);
			// With the detail unloaded, head_service must start nothing.
			assertNull(shadowOf(d).getNextStartedActivity());
		});
	}

	/** A guest sees the default community's notices and activities and may like anonymously. */
	@Test
	public void guest() {
		PropertyCommunityActivity pc = community(true);
		ListView l = list(pc, R.id.infor_list);
		// A guest's list holds one notice plus the footer.
		assertEquals(1, l.getAdapter().getCount() - 1);
		assertEquals("平台公告", row(l, 0));
		pull(l);
		waitForToast("暂无更新");
		click(pc, R.id.radiobutton_activity);
		ListView a = list(pc, R.id.activity_list);
		assertEquals(1, a.getAdapter().getCount() - 1);
		ActivityDetailActivity d = open(a, 0, ActivityDetailActivity.class);
		assertEquals("社区义诊", text(d, R.id.activity_title));
		click(d, R.id.praise_btn);
		waitForToast("点赞成功");
		// The like is counted on the server even though no user is logged in.
		assertEquals(1, news("33").get("likes").getAsInt());
	}

	/** Joining without a user opens the login dialog and sends nothing; after logging in there, joining works. */
	@Test
	public void joinNeedsLogin() {
		PropertyCommunityActivity pc = community(false);
		click(pc, R.id.radiobutton_activity);
		ActivityDetailActivity d = open(list(pc, R.id.activity_list), 0, ActivityDetailActivity.class);
		click(d, R.id.btn_canjia);
		Dialog login = ShadowDialog.getLatestDialog();
		assertTrue(login.isShowing());
		// Lets every pending request finish, so an absent toast and an absent "joined" field mean
		// nothing was sent.
		settle();
		assertNull(toast());
		assertFalse(news("33").has("joined"));
		((TextView) login.findViewById(R.id.et_user_name)).setText("13800000002");
		((TextView) login.findViewById(R.id.et_password)).setText("654321");
		login.findViewById(R.id.btn_login).performClick();
		// Joining again only once the login has reached the app.
		waitUntil(() -> app().user != null);
		click(d, R.id.btn_canjia);
		waitForToast("参与成功");
		assertEquals("2", news("33").getAsJsonArray("joined").get(0).getAsString());
	}

	/** No answer: the list area is hidden with the "nothing yet" text; a failed refresh keeps the list and can be retried. */
	@Test
	public void serverUnreachable() throws Exception {
		loginAs("13800000001", "123456");
		MainActivity main = start();
		// Opened offline, the screen hides its list area instead of showing an empty list.
		offline(() -> {
			click(main, R.id.wuye_inform);
			PropertyCommunityActivity pc = next(main, PropertyCommunityActivity.class);
			waitForToast("暂时还没有小区通知");
			assertEquals(View.GONE, pc.findViewById(R.id.pullRefreshView).getVisibility());
		});
		// Opening again online gives a working screen, which the failed refreshes below reuse.
		click(main, R.id.wuye_inform);
		PropertyCommunityActivity pc = next(main, PropertyCommunityActivity.class);
		ListView l = list(pc, R.id.infor_list);
		offline(() -> {
			click(pc, R.id.radiobutton_activity);
			waitForToast("暂时还没有活动信息");
			assertEquals(View.GONE, ((View) pc.findViewById(R.id.activity_list).getParent()).getVisibility());
			click(pc, R.id.radiobutton_infor);
			pull(l);
			waitForToast("网络连接失败,请检查网络...");
		});
		// The failed refresh keeps the 20 rows already shown.
		assertEquals(20, l.getAdapter().getCount() - 1);
		addNotice("40", "inform", "停车场施工");
		pull(l);
		waitForToast("为您更新了1条数据");
		assertEquals("停车场施工", row(l, 0));
	}

	/**
	 * Returns null when no entry has this id. Callers chain on the result, so a missing id fails
	 * with a NullPointerException.
	 */
	private JsonObject news(String id) {
		for (com.google.gson.JsonElement e : server.state().getAsJsonArray("news"))
			if (id.equals(e.getAsJsonObject().get("id").getAsString()))
				return e.getAsJsonObject();
		return null;
	}

	/** Paging goes on past the second page, in notices and in activities. */
	@Test
	public void thirdPage() {
		// Adds 40 notices with ids 50–89 and 40 activities with ids 150–189. The offset of 100
		// keeps the two sets of ids apart.
		for (int i = 50; i < 90; i++) {
			addNotice("" + i, "inform", "通知" + i);
			addNotice("" + (i + 100), "activity", "活动" + i);
		}
		loginAs("13800000001", "123456");
		PropertyCommunityActivity pc = community(false);
		ListView l = list(pc, R.id.infor_list);
		// Each page adds 20: from 20 rows to 40, then to 60, which shows paging goes past the
		// second page.
		for (int n : new int[] { 40, 60 }) {
			scrollToEnd(l);
			waitUntil(() -> l.getAdapter().getCount() - 1 == n);
		}
		click(pc, R.id.radiobutton_activity);
		ListView a = list(pc, R.id.activity_list);
		// The two activities already there plus the 40 added make 42, reached as 20, 40, then 42.
		for (int n : new int[] { 40, 42 }) {
			scrollToEnd(a);
			waitUntil(() -> a.getAdapter().getCount() - 1 == n);
		}
	}

	/** A failed pull on the activities can be retried. */
	@Test
	public void activitiesRefreshAgain() {
		loginAs("13800000001", "123456");
		PropertyCommunityActivity pc = community(false);
		click(pc, R.id.radiobutton_activity);
		ListView a = list(pc, R.id.activity_list);
		offline(() -> {
			pull(a);
			waitForToast("网络连接失败,请检查网络...");
		});
		addNotice("41", "activity", "中秋游园");
		pull(a);
		waitForToast("为您更新了1条数据");
		assertEquals("中秋游园", row(a, 0));
	}

	/** Leaving the screen while its lists still load. */
	@Test
	public void leftWhileLoading() {
		MainActivity main = start();
		click(main, R.id.wuye_inform);
		// Built by hand from the started intent, so the test controls pause, stop and destroy
		// itself.
		ActivityController<PropertyCommunityActivity> c = Robolectric
				.buildActivity(PropertyCommunityActivity.class, shadowOf(main).getNextStartedActivity()).create().start().resume();
		c.get().findViewById(R.id.radiobutton_activity).performClick();
		// Makes the activities fragment exist and start loading before the screen goes away.
		c.get().getSupportFragmentManager().executePendingTransactions();
		c.pause().stop().destroy();
		// The outstanding loads answer after destroy; they must show no toast for the destroyed
		// screen.
		settle();
		assertNull(toast());
	}
}
