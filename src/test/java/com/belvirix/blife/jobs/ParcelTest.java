/*
 * Covers the parcel screens: the inbox list with its add dialog, the pickup booking form, and the
 * list of sent parcels. Each is reached as a logged-in user, then checked for the guest,
 * missing-profile, empty-input and offline cases. rows() waits for a list adapter whose count
 * includes one extra footer item. row() renders a single row to read one field from it. track()
 * taps a row, checks the URL handed to the tracking WebView, and fetches that URL directly so the
 * page body can be asserted. Expected times come from time() in the JVM's default time zone, so
 * they match what the app formats.
 */
package com.belvirix.blife.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.belvirix.blife.AppTest;
import com.belvirix.blife.R;
import com.belvirix.blife.activity.ExpressSendActivity;
import com.belvirix.blife.activity.MainActivity;
import com.belvirix.blife.activity.MyInboxActivity;
import com.belvirix.blife.activity.MyInfoActivity;
import com.belvirix.blife.activity.OnlineBuyActivity;

/** Parcels: the inbox, booking a pickup and the sent parcels. */
public class ParcelTest extends AppTest {

	/** The rows (footer excluded) once the list shows n of them. */
	private ListView rows(Activity a, int id, int n) {
		ListView l = a.findViewById(id);
		// The adapter counts a footer as well as the n rows, so three parcels report 4; waiting
		// for the exact count also waits out earlier, shorter contents.
		waitUntil(() -> l.getAdapter() != null && l.getAdapter().getCount() == n + 1);
		return l;
	}

	private String row(ListView l, int i, int id) {
		// getView with a null convertView builds a fresh row each time, so the text follows the
		// adapter's current data, even for rows not on screen.
		return ((TextView) l.getAdapter().getView(i, null, l).findViewById(id)).getText().toString();
	}

	/** Taps row i and returns the tracking page it opens, with what the stand-in serves there. */
	private String track(Activity a, ListView l, int i, String url) throws Exception {
		// With a null view, position i is passed as both the position and the id.
		l.performItemClick(null, i, i);
		OnlineBuyActivity t = next(a, OnlineBuyActivity.class);
		assertEquals("快递查询", text(t, R.id.head_title));
		assertEquals(url, shadowOf((WebView) t.findViewById(R.id.detail_web_view)).getLastLoadedUrl());
		// The URL the WebView was asked to load is opened here directly, so the page text can be
		// checked without rendering it.
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private void button(Dialog d, int which) {
		((AlertDialog) d).getButton(which).performClick();
		// Idling the main looper runs what the click posted, such as dismissing the dialog or
		// starting an activity, before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String time(String pattern, long s) {
		// s is in seconds and Date expects milliseconds: 1717410000 becomes 1717410000000,
		// formatted in the default time zone.
		return new SimpleDateFormat(pattern).format(new Date(s * 1000));
	}

	@Test
	public void inboxListsAddsAndTracksParcels() throws Exception {
		loginAs("13800000001", "123456");
		// Built through a controller rather than start() so the test can later pause and resume
		// it, which makes it fetch the parcel count again.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = c.get();
		waitUntil(() -> text(main, R.id.main_Ems).equals("您有2个快递"));
		click(main, R.id.main_Ems);
		MyInboxActivity a = next(main, MyInboxActivity.class);
		assertEquals("快递到达通知：您有2件快递到达物管中心", text(a, R.id.kuaidi_arrive));
		ListView l = rows(a, R.id.inbox_list, 3);
		assertEquals("圆通速递", row(l, 0, R.id.inbox_ems_name));
		assertEquals("YT2000000002", row(l, 0, R.id.express_number));
		assertEquals(time("yyyy-MM-dd", 1717410000), row(l, 0, R.id.inbox_time));

		click(a, R.id.add_inbox);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((Spinner) d.findViewById(R.id.kuaidi_name)).setSelection(2);
		((Spinner) d.findViewById(R.id.kuaidi_type)).setSelection(2);
		((EditText) d.findViewById(R.id.kuaidi_numbers)).setText("YT9000000009");
		((EditText) d.findViewById(R.id.kuaidi_describe)).setText("冰箱");
		// Submitting the filled dialog adds the parcel, which then appears first in the list with
		// the company picked at spinner position 2.
		d.findViewById(R.id.chooseOK_btn).performClick();
		waitForToast("添加成功！");
		assertFalse(d.isShowing());
		// Waiting for four rows (five adapter items) confirms the list reloaded after the add; l
		// is the same ListView, so its adapter now shows the new data.
		rows(a, R.id.inbox_list, 4);
		assertEquals("圆通快递", row(l, 0, R.id.inbox_ems_name));
		assertEquals("YT9000000009", row(l, 0, R.id.express_number));
		// Pausing and resuming the main screen refreshes its parcel count, which now includes the
		// added parcel.
		c.pause().resume();
		waitUntil(() -> text(main, R.id.main_Ems).equals("您有3个快递"));

		// The tracking URL carries the company as the percent-encoded com parameter and the
		// tracking number as nu; the page must show the waiting status and the type picked at
		// position 2.
		String page = track(a, l, 0, "http://app.example/kuaidi?com=%E5%9C%86%E9%80%9A%E5%BF%AB%E9%80%92&nu=YT9000000009");
		assertTrue(page, page.contains("状态：待领取") && page.contains("类型：大件") && page.contains("已到达物管中心"));
	}

	@Test
	public void inboxChecks() {
		// guest: login dialog, cancel closes the inbox
		MyInboxActivity a = Robolectric.buildActivity(MyInboxActivity.class, new Intent().putExtra("remind", 0)).setup().get();
		Dialog login = ShadowDialog.getLatestDialog();
		login.findViewById(R.id.btn_cancel).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());

		// no home: ask for the profile
		loginAs("13800000003", "111111");
		// This account has no home set, so the inbox shows a dialog asking for a profile instead
		// of loading parcels.
		a = Robolectric.buildActivity(MyInboxActivity.class).setup().get();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您还没有设置个人信息", shadowOf(d).getMessage().toString());
		button(d, AlertDialog.BUTTON_POSITIVE);
		// The positive button starts MyInfoActivity; the negative button of the same dialog then
		// finishes the inbox.
		assertEquals(MyInfoActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		button(d, AlertDialog.BUTTON_NEGATIVE);
		assertTrue(a.isFinishing());

		// empty number refused
		loginAs("13800000002", "654321");
		MyInboxActivity b = Robolectric.buildActivity(MyInboxActivity.class, new Intent().putExtra("remind", 1)).setup().get();
		ListView bl = rows(b, R.id.inbox_list, 1);
		click(b, R.id.add_inbox);
		AlertDialog add = ShadowAlertDialog.getLatestAlertDialog();
		// An empty number is refused with a toast. before records the server's ems count so the
		// test can prove that the failed adds below write nothing.
		add.findViewById(R.id.chooseOK_btn).performClick();
		waitForToast("快递单号不能为空！");
		int before = server.state().getAsJsonArray("ems").size();

		// server unreachable: the add fails, and so does the list
		((EditText) add.findViewById(R.id.kuaidi_numbers)).setText("EMS1");
		offline(() -> {
			// Offline, the add keeps the dialog open with a failure toast, and a fresh inbox built
			// in the same block shows the no-parcels toast because its list fetch fails.
			add.findViewById(R.id.chooseOK_btn).performClick();
			waitForToast("输入的信息有误，添加失败！");
			assertTrue(add.isShowing());
			Robolectric.buildActivity(MyInboxActivity.class).setup();
			waitForToast("收件箱内没有快递！");
		});
		assertEquals(before, server.state().getAsJsonArray("ems").size());

		// added, but the list can't be fetched again: it shows no rows, and lays out
		add.findViewById(R.id.chooseOK_btn).performClick();
		// Back online, the same dialog adds the parcel; await watches the server's ems array
		// rather than the UI.
		await(() -> server.state().getAsJsonArray("ems").size() == before + 1);
		// Going offline straight after the add makes the list refresh fail, so the dialog closes
		// and the no-parcels toast shows.
		offline(() -> waitUntil(() -> !add.isShowing() && "收件箱内没有快递！".equals(toast())));
		// A layout pass with a changed height makes the ListView query its adapter again. The
		// count of 1 is only the footer, so the failed refresh left the list empty instead of
		// keeping the old rows.
		bl.layout(0, 0, bl.getWidth(), bl.getHeight() + 1); // laid out again, as when its height changes
		assertEquals(1, bl.getAdapter().getCount());

		// no count given: the inbox asks for it
		ActivityController<MyInboxActivity> n = Robolectric.buildActivity(MyInboxActivity.class).setup();
		waitUntil(() -> text(n.get(), R.id.kuaidi_arrive).equals("快递到达通知：您有2件快递到达物管中心"));
		n.pause().resume();
		assertEquals("快递到达通知：您有2件快递到达物管中心", text(n.get(), R.id.kuaidi_arrive));
	}

	@Test
	public void booksPickupAndTracksSentParcels() throws Exception {
		loginAs("13800000001", "123456");
		MainActivity main = start();
		// Waiting for the main screen's count makes sure the account's parcels have loaded before
		// the test navigates to the send form.
		waitUntil(() -> text(main, R.id.main_Ems).equals("您有2个快递"));
		click(main, R.id.navig_btn_guanjia);
		click(main, R.id.kuaidi_send);
		ExpressSendActivity a = next(main, ExpressSendActivity.class);
		// The header hint shows the same arrival count of 2 that the main screen showed.
		assertEquals("快递到达通知:您有2件快递到达物管中心", text(a, R.id.head_hint));
		assertEquals("张三", text(a, R.id.user_name));
		assertEquals("阳光小区", text(a, R.id.user_address));
		assertEquals("1栋101", text(a, R.id.user_area));
		((Spinner) a.findViewById(R.id.ems_spinner)).setSelection(1);
		((EditText) a.findViewById(R.id.miaos)).setText("退货衣服");
		// With company position 1 and a description filled in, submit books a pickup, confirmed by
		// a toast.
		click(a, R.id.submit);
		waitForToast("预约成功！");

		// ems_list switches this same activity to the sent list and changes its title; the
		// head_return taps below go back to the form and then close the screen.
		click(a, R.id.ems_list);
		assertEquals("我的寄件列箱", text(a, R.id.head_title));
		ListView l = rows(a, R.id.kuaidi_EMS, 2);
		// The row just booked carries the current time, so only its pattern is matched; the older
		// row's time is fixed at 1717100000 seconds.
		assertTrue(row(l, 0, R.id.EMS_name).matches("您于.+寄送的包裹,已预约上门取件"));
		assertEquals("您于" + time("yyyy年MM月dd日 HH:mm", 1717100000) + "寄送的包裹,已寄出", row(l, 1, R.id.EMS_name));
		l.performItemClick(null, 0, 0); // no tracking number yet
		assertNull(shadowOf(a).getNextStartedActivity());
		// Row 1 has tracking number ST5000000005, which goes into the tracking URL together with
		// its encoded company.
		String page = track(a, l, 1, "http://app.example/kuaidi?com=%E7%94%B3%E9%80%9A%E5%BF%AB%E9%80%92&nu=ST5000000005");
		assertTrue(page, page.contains("状态：已寄出") && page.contains("由物管中心寄出"));

		click(a, R.id.head_return); // back to the form, then out
		assertEquals("收发快递", text(a, R.id.head_title));
		click(a, R.id.head_return);
		assertTrue(a.isFinishing());
	}

	@Test
	public void sendChecks() {
		// guest: the steward button asks to log in; the my tab opens the sent list directly; the header opens the inbox
		MainActivity main = start();
		click(main, R.id.navig_btn_guanjia);
		click(main, R.id.kuaidi_send);
		// A guest tapping send gets the login dialog, and no activity is started.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(main).getNextStartedActivity());
		// Built directly as a guest, the send screen disables submit and shows an alert whose
		// negative button finishes the screen.
		ExpressSendActivity g = Robolectric.buildActivity(ExpressSendActivity.class).setup().get(); // the form is locked
		assertFalse(g.findViewById(R.id.submit).isEnabled());
		button(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
		assertTrue(g.isFinishing());
		loginAs("13800000002", "654321");
		MainActivity m = start();
		// This account has one parcel and has sent none, so the sent list opened from the my tab
		// toasts that it is empty.
		waitUntil(() -> text(m, R.id.main_Ems).equals("您有1个快递"));
		click(m, R.id.navig_btn_my);
		click(m, R.id.setting_btn_send);
		ExpressSendActivity a = next(m, ExpressSendActivity.class);
		waitForToast("您还没有寄送过快递...");
		assertEquals("快递到达通知:您有1件快递到达物管中心", text(a, R.id.head_hint));
		click(a, R.id.my_boxs);
		// The header's inbox link passes the arrival count as the remind extra, here 1.
		assertEquals(1, shadowOf(a).getNextStartedActivity().getIntExtra("remind", 0));

		// empty description; server unreachable: only the network toast
		ExpressSendActivity b = Robolectric.buildActivity(ExpressSendActivity.class).setup().get();
		// Built without the main screen's intent, the same account's hint shows the no-parcels
		// text, so the count shown earlier depends on how the screen was started.
		assertEquals("暂时没有您的快递！", text(b, R.id.head_hint));
		click(b, R.id.submit);
		// An empty description is refused with a toast before anything is sent.
		waitForToast("请填写寄件描述...");
		((EditText) b.findViewById(R.id.miaos)).setText("书");
		offline(() -> {
			click(b, R.id.submit);
			waitForToast("网络连接失败,请检查网络...");
		});

		// no home: the form is locked and cancel closes the screen
		loginAs("13800000003", "111111");
		ExpressSendActivity c = Robolectric.buildActivity(ExpressSendActivity.class).setup().get();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// This account has no home, so an alert explains why sending is blocked and submit stays
		// disabled.
		assertEquals("你还没有入住信息，无法发送快递,请先完善个人资料", shadowOf(d).getMessage().toString());
		assertFalse(c.findViewById(R.id.submit).isEnabled());
		button(d, AlertDialog.BUTTON_POSITIVE);
		// Returning result code 1000 from the profile screen builds the form again, and the
		// content then holds exactly one child; the latest alert's negative button finishes the
		// screen.
		shadowOf(c).receiveResult(shadowOf(c).getNextStartedActivity(), 1000, null); // profile saved: the form once more
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ((ViewGroup) c.findViewById(R.id.kuaidi_content)).getChildCount());
		d = ShadowAlertDialog.getLatestAlertDialog();
		button(d, AlertDialog.BUTTON_NEGATIVE);
		assertTrue(c.isFinishing());
	}
}
