/*
 * Exercises the repairs screen end to end. It covers reporting a repair with a camera photo, the
 * my-repairs list with its rows and detail screens, rating a finished repair, pull-to-refresh,
 * leaving during a load, and completing a missing profile. open() logs in and reaches the screen
 * from the main page. myRepairs() switches to the list tab and waits for rows. row() renders one
 * row off screen. order() finds an order in server state by its summary so tests can check what
 * the server stored. Each list ends in a footer item, so find() stops one short of the adapter
 * count.
 */
package com.belvirix.blife.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.belvirix.blife.AppTest;
import com.belvirix.blife.R;
import com.belvirix.blife.activity.ComplaintRepairsActivity;
import com.belvirix.blife.activity.MainActivity;
import com.belvirix.blife.activity.RepairsAcceptanceActivity;
import com.belvirix.blife.activity.RepairsCommentActivity;
import com.google.gson.JsonObject;

public class RepairsTest extends AppTest {

	/** Logs in, starts the app and opens 投诉报修 from the main page's repairs_btn. */
	private ComplaintRepairsActivity open(String tel, String pwd) {
		loginAs(tel, pwd);
		MainActivity main = start();
		click(main, R.id.repairs_btn);
		return next(main, ComplaintRepairsActivity.class);
	}

	/** Opens 我的报修 and waits for its list. */
	private ListView myRepairs(ComplaintRepairsActivity a) {
		click(a, R.id.repairs_radiobtntwo);
		ListView list = a.findViewById(R.id.rd_my_repairs_list);
		// A count above 1 means the list holds more than the footer, which is the only item before
		// the rows arrive.
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
		return list;
	}

	/** Text of a view in list row i. */
	private String row(ListView list, int i, int id) {
		View v = list.getAdapter().getView(i, null, list);
		// A field that is not VISIBLE reads as "", so tests can assert "" both for hidden parts
		// and for empty text.
		return v.findViewById(id).getVisibility() == View.VISIBLE ? ((TextView) v.findViewById(id)).getText().toString() : "";
	}

	private int find(ListView list, String summary) {
		// The last adapter item is the footer, so the loop stops one short; a summary that is not
		// found fails the test with that summary as the message.
		for (int i = 0; i < list.getAdapter().getCount() - 1; i++)
			if (summary.equals(row(list, i, R.id.lr_summary_tv)))
				return i;
		throw new AssertionError(summary);
	}

	private void tap(ListView list, int i) {
		// With a null view, position i is passed as both the position and the id.
		list.performItemClick(null, i, i);
	}

	private void pull(View v) {
		long t = SystemClock.uptimeMillis();
		// A down, two moves 200 and 400 pixels lower, and an up, all at x 10 with one timestamp,
		// make the downward drag that the pull-to-refresh view answers with a reload.
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 0 }, { MotionEvent.ACTION_MOVE, 200 }, { MotionEvent.ACTION_MOVE, 400 }, { MotionEvent.ACTION_UP, 400 } })
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 10, e[1], 0));
	}

	private JsonObject order(String summary) {
		// Returns the first order with that summary in the server's baoxiu array, or null if none
		// matches.
		for (var e : server.state().getAsJsonArray("baoxiu"))
			if (summary.equals(e.getAsJsonObject().get("summary").getAsString()))
				return e.getAsJsonObject();
		return null;
	}

	@Test
	public void reportsRepairWithPhoto() {
		ComplaintRepairsActivity a = open("13800000001", "123456");
		assertEquals("张三", text(a, R.id.wuye_username_tv));
		assertEquals("湖南省长沙市岳麓区麓山路1号", text(a, R.id.wuye_address_tv));
		Spinner cate = a.findViewById(R.id.wuye_cate_spinner);
		waitUntil(() -> cate.getAdapter() != null);
		// Once loaded, the category spinner holds four entries; position 1 is stored on the server
		// as the type text checked below.
		assertEquals(4, cate.getAdapter().getCount());
		cate.setSelection(1);
		((EditText) a.findViewById(R.id.wuye_summary_edit)).setText("卧室窗户关不上");
		click(a, R.id.wuye_capture_iv);
		// The capture intent is answered the way a camera without an output file answers it, with
		// a small bitmap in the data extra; the server then records a thumb ending in .jpg.
		Intent camera = shadowOf(a).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
		click(a, R.id.submit);
		waitForToast("提交成功");
		JsonObject o = order("卧室窗户关不上");
		assertEquals("门窗维修", o.get("type_text").getAsString());
		assertEquals("待受理", o.get("status").getAsString());
		assertTrue(o.get("thumb").getAsString().endsWith(".jpg"));
		// A successful submit clears the summary field for the next report.
		assertEquals("", text(a, R.id.wuye_summary_edit));
	}

	@Test
	public void reportChecks() {
		// guest: the steward page's button asks to log in and opens nothing
		MainActivity main = start();
		click(main, R.id.navig_btn_guanjia);
		click(main, R.id.serward_repairs_btn);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(main).getNextStartedActivity());
		loginAs("13800000001", "123456");
		// After logging in, the same main screen's button opens the repairs screen without
		// restarting the app.
		click(main, R.id.serward_repairs_btn);
		ComplaintRepairsActivity a = next(main, ComplaintRepairsActivity.class);
		waitUntil(() -> ((Spinner) a.findViewById(R.id.wuye_cate_spinner)).getAdapter() != null);
		// before proves that neither the empty submit nor the offline one adds an order.
		int before = server.state().getAsJsonArray("baoxiu").size();
		click(a, R.id.submit);
		waitForToast("请填写报修描述...");
		// server unreachable
		((EditText) a.findViewById(R.id.wuye_summary_edit)).setText("电梯异响");
		offline(() -> {
			click(a, R.id.submit);
			waitForToast("提交失败,请重试..");
		});
		assertEquals(before, server.state().getAsJsonArray("baoxiu").size());
	}

	@Test
	public void followsMyRepairs() {
		ComplaintRepairsActivity a = open("13800000001", "123456");
		ListView list = myRepairs(a);
		// The wrapped adapter leaves out the footer, so this account has exactly three orders.
		assertEquals(3, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
		int i = find(list, "厨房水龙头漏水");
		assertEquals("维修人：刘师傅 13900000001", row(list, i, R.id.lr_ren_tv));
		assertEquals("维修完成", row(list, i, R.id.lr_zt_tv));
		// The expected text is formatted from the same instant in the JVM's default zone, so the
		// check holds wherever the test runs.
		assertEquals(new SimpleDateFormat("yyyy年MM月dd日 HH:mm").format(new Date(1717256400000L)), row(list, i, R.id.lr_time_tv)); // 15:40 UTC
		int open = find(list, "阳台推拉门卡住");
		// An order not yet accepted hides its repairer field, which row() reads as an empty
		// string.
		assertEquals("", row(list, open, R.id.lr_ren_tv));
		assertEquals("待受理", row(list, open, R.id.lr_zt_tv));
		tap(list, open);
		RepairsAcceptanceActivity p = next(a, RepairsAcceptanceActivity.class);
		waitUntil(() -> !text(p, R.id.ap_content_one).isEmpty());
		assertEquals("报修单已提交，等待物业受理", text(p, R.id.ap_content_one));
		// For an order not yet accepted, only the first progress step has text, and the second
		// stays hidden.
		assertEquals(View.GONE, p.findViewById(R.id.two_progress_tvs).getVisibility());
	}

	@Test
	public void myRepairsChecks() {
		// no home: the profile dialog
		ComplaintRepairsActivity a = open("13800000003", "111111");
		click(a, R.id.repairs_radiobtntwo);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("你还没有入住信息，无法报修,请先完善个人资料", shadowOf(d).getMessage().toString());
		// The negative button of the no-home dialog finishes the repairs screen once the posted
		// work has run.
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		settle();
		assertTrue(a.isFinishing());
		// no orders
		a = open("13800000002", "654321");
		click(a, R.id.repairs_radiobtntwo);
		// This account has a home but no orders, so the list tab only shows a toast.
		waitForToast("您还没有报修单");
		// an unknown order
		Intent i = new Intent(a, RepairsAcceptanceActivity.class).putExtra("order_no", "BX000");
		// An order number the server does not know makes the progress screen toast and finish
		// itself.
		RepairsAcceptanceActivity p = org.robolectric.Robolectric.buildActivity(RepairsAcceptanceActivity.class, i).setup().get();
		waitForToast("没有找到该报修单..");
		assertTrue(p.isFinishing());
	}

	@Test
	public void ratesFinishedRepair() {
		ComplaintRepairsActivity a = open("13800000001", "123456");
		ListView list = myRepairs(a);
		int i = find(list, "厨房水龙头漏水");
		tap(list, i);
		RepairsCommentActivity c = next(a, RepairsCommentActivity.class);
		assertEquals("BX202406010001", text(c, R.id.com_baoxiu_no));
		assertEquals("报修类型:水电维修", text(c, R.id.com_baoxiu_type));
		// The repairer line keeps the leading spaces the screen puts in front of it.
		assertEquals("   维修人:刘师傅", text(c, R.id.com_weixiu_name));
		((RatingBar) c.findViewById(R.id.com_comment_rating)).setRating(4);
		((EditText) c.findViewById(R.id.com_comment_edit)).setText("师傅很专业");
		click(c, R.id.com_commit);
		waitForToast("评价成功!");
		assertTrue(c.isFinishing());
		// A pull refresh reloads the list so that the rated status and the four stars given can be
		// read from row i.
		pull(a.findViewById(R.id.rd_pullRefreshView));
		waitUntil(() -> "已评价".equals(row(list, i, R.id.lr_zt_tv)));
		View r = list.getAdapter().getView(i, null, list);
		assertEquals(4, ((RatingBar) r.findViewById(R.id.lr_ratingbar)).getRating(), 0);
		JsonObject o = order("厨房水龙头漏水");
		assertEquals("师傅很专业", o.get("comment").getAsString());
	}

	@Test
	public void rateChecks() {
		ComplaintRepairsActivity a = open("13800000001", "123456");
		ListView list = myRepairs(a);
		tap(list, find(list, "厨房水龙头漏水"));
		RepairsCommentActivity c = next(a, RepairsCommentActivity.class);
		click(c, R.id.com_commit);
		waitForToast("评价内容不能为空!");
		((EditText) c.findViewById(R.id.com_comment_edit)).setText("好");
		offline(() -> {
			click(c, R.id.com_commit);
			waitForToast("评价失败,请重试..");
		});
		assertTrue(!c.isFinishing());
		// Neither the empty attempt nor the offline attempt closes the screen, and the order's
		// status on the server stays unchanged.
		assertEquals("维修完成", order("厨房水龙头漏水").get("status").getAsString());
	}

	/** A refused refresh keeps the rows tappable and can be retried; each row then shows only its own order. */
	@Test
	public void refreshesMyRepairs() {
		ComplaintRepairsActivity a = open("13800000001", "123456");
		ListView list = myRepairs(a);
		// Without the account on the server, the refresh ends as the empty-list case, yet the rows
		// loaded before stay and still open the comment screen.
		server.clear("users"); // the server no longer knows the account
		pull(a.findViewById(R.id.rd_pullRefreshView));
		waitForToast("您还没有报修单");
		tap(list, find(list, "厨房水龙头漏水"));
		assertEquals("BX202406010001", text(next(a, RepairsCommentActivity.class), R.id.com_baoxiu_no));
		// server.reset() runs before a new report is submitted from the form tab.
		server.reset();
		click(a, R.id.repairs_radiobtn);
		((EditText) a.findViewById(R.id.wuye_summary_edit)).setText("客厅插座没电");
		click(a, R.id.submit);
		waitForToast("提交成功");
		click(a, R.id.repairs_radiobtntwo);
		pull(a.findViewById(R.id.rd_pullRefreshView));
		// The row view that showed an older order must, after the refresh, be bound to the new
		// order and clear the time, repairer and rating set for the old one.
		View r = list.getChildAt(0); // showed 楼道灯不亮, rated
		waitUntil(() -> "客厅插座没电".equals(((TextView) r.findViewById(R.id.lr_summary_tv)).getText().toString()));
		assertEquals("", ((TextView) r.findViewById(R.id.lr_time_tv)).getText().toString());
		assertEquals(View.GONE, r.findViewById(R.id.lr_ren_tv).getVisibility());
		assertEquals(View.GONE, r.findViewById(R.id.lr_ratingbar).getVisibility());
	}

	/** Leaving 我的报修 while its list loads. */
	@Test
	public void leftWhileLoading() {
		loginAs("13800000001", "123456");
		MainActivity main = start();
		click(main, R.id.repairs_btn);
		// The repairs screen is built from the intent that main started, so the test holds its
		// controller and can destroy it.
		ActivityController<ComplaintRepairsActivity> c = Robolectric
				.buildActivity(ComplaintRepairsActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		settle();
		c.get().findViewById(R.id.repairs_radiobtntwo).performClick();
		// Running the pending fragment transactions starts the list's load before the activity is
		// torn down.
		c.get().getSupportFragmentManager().executePendingTransactions();
		c.pause().stop().destroy();
		settle();
		// With the screen destroyed, a load result that arrives later must show no toast.
		assertNull(toast());
	}

	/** A profile completed from either tab (result 1000) shows one fresh form alone. */
	@Test
	public void profileCompleted() {
		ComplaintRepairsActivity a = open("13800000003", "111111");
		ViewGroup content = a.findViewById(R.id.repairs_content);
		int[] tabs = { R.id.repairs_radiobtn, R.id.repairs_radiobtntwo };
		for (int k = 0; k < tabs.length; k++) {
			// Each tab meets the no-home dialog; its positive button opens the profile screen, and
			// result 1000 brings back a fresh form.
			click(a, tabs[k]);
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			settle();
			shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), 1000, null);
			settle();
			assertEquals(k + 1, content.getChildCount()); // the new form, and the list once opened
			int shown = 0;
			// The content may hold more than one child, but only one of them may be visible at a
			// time.
			for (int i = 0; i < content.getChildCount(); i++)
				shown += content.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
			assertEquals(1, shown);
		}
	}
}
