/*
 * Checks the app's start and home screen: restoring a stored user, switching the bottom tabs, the
 * exit dialog on back, and the banner ViewFlow on three tabs with its detail page, browser link,
 * like and share. It also covers banners shown from cache when offline, answers that arrive after
 * the screen is gone, the home parcel count, the version check with its download notification, and
 * push tags that follow login. shown() and slide() find the single visible fragment and the
 * selected banner once the flow has children. leaveWhenCached polls the slide cache to time an
 * activity's destruction.
 */
package com.belvirix.blife.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.time.Duration;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RadioButton;

import com.belvirix.blife.AppTest;
import com.belvirix.blife.R;
import com.belvirix.blife.activity.AdvertisementDetailActivity;
import com.belvirix.blife.activity.MainActivity;
import com.belvirix.blife.bean.BLAdvertisement;
import com.belvirix.blife.net.service.BLKuaidiService;
import com.belvirix.blife.net.service.MsgReceiver;
import com.lanrilor.app.ZDevCaches;
import com.lanrilor.custom.view.CircleFlowIndicator;
import com.lanrilor.custom.view.ViewFlow;
import com.tencent.android.tpush.XGPushManager;

/** The app's start, tabs, banners, the home parcel line, version check and push. */
public class StartTest extends AppTest {

	/** The fragment view shown in MainActivity's content frame. */
	private View shown(MainActivity m) {
		// Exactly one child of the content frame may be visible; a second visible child fails the
		// assert, and none returns null.
		ViewGroup c = m.findViewById(R.id.content);
		View s = null;
		for (int i = 0; i < c.getChildCount(); i++)
			if (c.getChildAt(i).getVisibility() == View.VISIBLE) {
				assertNull(s);
				s = c.getChildAt(i);
			}
		return s;
	}

	private BLAdvertisement slide(ViewFlow f) {
		waitUntil(() -> f.getChildCount() > 0);
		return (BLAdvertisement) f.getSelectedItem();
	}

	private String title(AlertDialog d) {
		// Returns null when there is no dialog, so callers can compare before any dialog exists.
		return d == null ? null : String.valueOf(shadowOf(d).getTitle());
	}

	@Test
	public void startRestoresUserSwitchesTabsAndAsksBeforeLeaving() {
		loginAs("13800000001", "123456");
		MainActivity main = restart(); // the stored user comes back
		assertEquals("13800000001", app().user.tel);
		Intent push = new Intent("com.qq.xgdemo.activity.UPDATE_LISTVIEW");
		// The first receiver matching the push update action must be a MsgReceiver.
		assertTrue(shadowOf(app()).getReceiversForIntent(push).get(0) instanceof MsgReceiver);
		assertNotNull(shown(main).findViewById(R.id.main_Ems));
		// Each pair is a tab button and a view expected inside that tab's fragment; the shop tab
		// comes twice, so returning to an already shown tab is covered too.
		int[][] tabs = { { R.id.navig_btn_guanjia, R.id.steward_wuye_btn }, { R.id.navig_btn_life, R.id.service },
				{ R.id.navig_btn_shop, R.id.shopping_buy }, { R.id.navig_btn_my, R.id.setting_btn_logins },
				{ R.id.navig_btn_main, R.id.main_Ems }, { R.id.navig_btn_shop, R.id.shopping_buy } };
		for (int[] t : tabs) {
			click(main, t[0]);
			settle();
			assertTrue(((RadioButton) main.findViewById(t[0])).isChecked());
			assertNotNull(shown(main).findViewById(t[1]));
		}
		click(main, R.id.navig_btn_my);
		assertEquals("退出登录", text(main, R.id.setting_btn_logins));

		// Back press asks before leaving; the negative button closes the dialog and leaves the
		// activity running.
		main.onBackPressed();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("退出", title(d));
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(d.isShowing());
		assertFalse(main.isFinishing());
	}

	@Test
	public void bannersFlowOpenDetailOrBrowserLikeAndShare() throws Exception {
		MainActivity main = start();
		ViewFlow flow = main.mainFragment.getView().findViewById(R.id.main_viewflow);
		assertEquals("阳光小区业主节", slide(flow).title);
		flow.findViewById(R.id.flow_item_Img).performClick();
		AdvertisementDetailActivity d = next(main, AdvertisementDetailActivity.class);
		waitUntil(() -> text(d, R.id.advertisement_title).equals("阳光小区业主节"));
		assertEquals("详情", text(d, R.id.head_title));
		assertTrue(shadowOf((WebView) d.findViewById(R.id.advertisement_content)).getLastLoadDataWithBaseURL().data
				.contains("<p>本周六上午在小区广场举办业主节，欢迎参加。</p>"));

		click(main, R.id.main_praise);
		waitForToast("点赞成功");
		// One like raises the first ad's likes on the server from 0 to 1.
		assertEquals(1, server.state().getAsJsonArray("ads").get(0).getAsJsonObject().get("likes").getAsInt());
		click(main, R.id.share_btn);
		// The share starts a chooser, and the send intent is inside it as EXTRA_INTENT; its text
		// is the title, a dash, the content, then a fixed tail.
		Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("阳光小区业主节-<p>本周六上午在小区广场举办业主节，欢迎参加。</p>...小伙伴们赶紧来看看吧..http://www.sample-app.example",
				send.getStringExtra(Intent.EXTRA_TEXT));

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // the flow advances
		assertEquals("家电清洗优惠", slide(flow).title);
		CircleFlowIndicator dots = main.mainFragment.getView().findViewById(R.id.main_viewflowindic);
		// The indicator's current dot is private, so it is read by reflection; 1 is the second
		// dot, matching the second banner.
		java.lang.reflect.Field cur = CircleFlowIndicator.class.getDeclaredField("mCurrent");
		cur.setAccessible(true);
		assertEquals(1, cur.getInt(dots));
		flow.findViewById(R.id.flow_item_Img).performClick();
		// The second banner has a link, so its tap starts ACTION_VIEW on that link instead of the
		// detail page.
		Intent web = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://app.example/promo/clean", web.getDataString());
		click(main, R.id.main_details);
		// With the second banner shown, the details button starts an activity with an int extra
		// "id" of 2.
		assertEquals(2, shadowOf(main).getNextStartedActivity().getIntExtra("id", 0));

		click(main, R.id.navig_btn_guanjia);
		assertEquals("物业服务升级", slide(shown(main).findViewById(R.id.main_viewflow)).title);
		click(main, R.id.navig_btn_life);
		assertEquals("周边生活指南", slide(shown(main).findViewById(R.id.main_viewflow)).title);
	}

	@Test
	public void bannersShowFromCacheOfflineAndSecondLikeFails() throws Exception {
		loginAs("13800000001", "123456");
		MainActivity first = start();
		slide(first.mainFragment.getView().findViewById(R.id.main_viewflow));
		click(first, R.id.main_praise);
		waitForToast("点赞成功");
		click(first, R.id.main_praise);
		waitForToast("点赞失败");
		offline(() -> {
			MainActivity main = start();
			ViewFlow flow = main.mainFragment.getView().findViewById(R.id.main_viewflow);
			assertEquals("阳光小区业主节", slide(flow).title);
			waitForToast("网络连接失败,请检查网络...");
		});
	}

	/** Nothing cached at an offline start: details, share and like do nothing. */
	@Test
	public void noBannersNothingToOpenShareOrLike() {
		offline(() -> {
			MainActivity main = start();
			waitForToast("网络连接失败,请检查网络...");
			for (int id : new int[] { R.id.main_details, R.id.share_btn, R.id.main_praise })
				click(main, id);
			settle();
			// No activity was started, and the only toast is still the network one.
			assertNull(shadowOf(main).getNextStartedActivity());
			assertEquals("网络连接失败,请检查网络...", toast());
		});
	}

	/** Banners, parcel counts and likes that arrive once the home screen is gone (e.g. a rotation) are dropped. */
	@Test
	public void answersArrivingAfterLeavingAreDropped() throws Exception {
		loginAs("13800000001", "123456");
		ActivityController<MainActivity> c;
		synchronized (server) { // the server answers once the screen is up
			c = Robolectric.buildActivity(MainActivity.class).setup();
			c.pause().resume(); // the parcel count again
		}
		// The first round waits until the main banners are cached, then destroys the activity
		// before its other answers are run.
		leaveWhenCached(c, "main");
		c = Robolectric.buildActivity(MainActivity.class).setup();
		settle();
		// The second round sends a like and opens the steward tab while the server is held.
		synchronized (server) {
			click(c.get(), R.id.main_praise);
			click(c.get(), R.id.navig_btn_guanjia);
		}
		leaveWhenCached(c, "Steward");
	}

	/** Destroys the activity once its banner request has stored the answer, then lets the answer arrive. */
	private void leaveWhenCached(ActivityController<MainActivity> c, String key) throws InterruptedException {
		// Polls up to 1000 times, 10 ms apart, about 10 s in all, and destroys the activity
		// whether or not the key appeared; settle then runs whatever arrives for the gone screen.
		for (int i = 0; i < 1000 && ZDevCaches.get(app(), "slideCache").getObject(key) == null; i++)
			Thread.sleep(10);
		c.pause().stop().destroy();
		settle();
	}

	@Test
	public void homeParcelLineCountsAndRefreshesOnResume() {
		loginAs("13800000001", "123456");
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = c.get();
		waitUntil(() -> text(main, R.id.main_Ems).equals("您有2个快递"));
		// The parcel is added on the server through the app's own service, and pause plus resume
		// asks again, so the count moves from 2 to 3.
		new BLKuaidiService().doAddMyInbox(1, 11, "101", "包裹", "SF1001", "顺丰", null); // a parcel arrives
		c.pause().resume();
		waitUntil(() -> text(main, R.id.main_Ems).equals("您有3个快递"));
	}

	@Test
	public void guestHasNoParcelLine() {
		MainActivity main = start();
		waitUntil(() -> text(main, R.id.main_Ems).equals("暂时没有快递"));
	}

	@Test
	public void newerVersionOfferedAtStartAndByHandThenDownloaded() {
		MainActivity main = start();
		waitUntil(() -> "发现新版本 1.1".equals(title(ShadowAlertDialog.getLatestAlertDialog())));
		AlertDialog atStart = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog's message is the release notes, checked line by line.
		assertEquals("1.修复若干问题\n2.优化快递查询", String.valueOf(shadowOf(atStart).getMessage()));
		atStart.dismiss();
		click(main, R.id.navig_btn_my);
		click(main, R.id.setting_btn_update);
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != atStart);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本 1.1", title(d));
		// The positive button starts the download. The wait ends once a notification carries a
		// content intent, which opens an APK file and is checked by its MIME type.
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		waitUntil(() -> {
			Notification n = shadowOf(nm).getAllNotifications().isEmpty() ? null : shadowOf(nm).getAllNotifications().get(0);
			return n != null && n.contentIntent != null;
		});
		Intent install = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The downloaded update.apk in the cache dir must not be empty.
		assertTrue(new File(main.getCacheDir(), "update.apk").length() > 0);
	}

	@Test
	public void noNewerVersionToldOnlyByHandAndFailedCheck() throws Exception {
		// Setting the installed versionCode to 2 makes the server's version no newer. The start
		// then stays silent, a manual check toasts that the app is current, and an offline manual
		// check toasts a failure.
		shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).versionCode = 2;
		MainActivity main = start();
		settle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNull(toast());
		click(main, R.id.navig_btn_my);
		click(main, R.id.setting_btn_update);
		waitForToast("已是最新版本");
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		offline(() -> {
			click(main, R.id.setting_btn_update);
			waitForToast("检查更新失败,请检查网络...");
		});
	}

	@Test
	public void pushRegistersAndTagsFollowTheUser() {
		// The tag set is cleared first so tags from earlier tests don't count. A restored user
		// sets three tags, logging out leaves one, and logging in again brings the user tag back.
		Set<String> tags = XGPushManager.getTags();
		tags.clear();
		ShadowLog.clear();
		loginAs("13800000001", "123456");
		MainActivity main = restart(); // a start with the stored user
		assertEquals(Set.of("userid1", "1", "0"), tags);
		// Waits for a TPush log line ending in a token of at least 8 word characters.
		waitUntil(() -> ShadowLog.getLogsForTag("TPush").stream().anyMatch(l -> l.msg.matches(".*sucess\\. token:\\w{8,}")));
		click(main, R.id.navig_btn_my);
		click(main, R.id.setting_btn_logins); // 退出登录
		waitForToast("已退出登录");
		assertEquals(Set.of("0"), tags);
		assertNull(app().user);

		click(main, R.id.setting_btn_logins); // 登录
		Dialog login = ShadowDialog.getLatestDialog();
		((EditText) login.findViewById(R.id.et_user_name)).setText("13800000001");
		((EditText) login.findViewById(R.id.et_password)).setText("123456");
		login.findViewById(R.id.btn_login).performClick();
		waitUntil(() -> tags.contains("userid1"));
		assertEquals("退出登录", text(main, R.id.setting_btn_logins));
	}
}
