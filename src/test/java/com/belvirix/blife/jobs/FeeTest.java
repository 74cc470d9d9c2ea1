/*
 * Drives the property and parking fee screen (WuyePaymentActivity) end to end under Robolectric.
 * Each test logs in, reaches the screen through the app's buttons or builds it directly, and reads
 * the owed amount, picks a prepay period, pays, then checks the payment history. The see, tap,
 * choose and history helpers look only inside the fragment now visible in content_fragment, so the
 * same ids can be read on the fee view and the history view. Background work is waited for with
 * waitUntil, or by idling the main looper after each action. The payment result is steered with
 * AlipayUtils.setPaid before tapping pay.
 */
package com.belvirix.blife.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alipay.android.msp.AlipayUtils;
import com.belvirix.blife.AppTest;
import com.belvirix.blife.R;
import com.belvirix.blife.activity.MainActivity;
import com.belvirix.blife.activity.MyInfoActivity;
import com.belvirix.blife.activity.WuyePaymentActivity;

public class FeeTest extends AppTest {

	/** Logs in, starts the app and opens the fee screen from the main page's main_wuye_btn. */
	private WuyePaymentActivity open(String tel, String pwd) {
		loginAs(tel, pwd);
		MainActivity main = start();
		click(main, R.id.main_wuye_btn);
		return next(main, WuyePaymentActivity.class);
	}

	/** The view of the fragment now shown in the fee screen. */
	private View shown(WuyePaymentActivity a) {
		// Scans the children from the last one down, so the most recently added visible fragment
		// view wins when several are attached. It returns null when none is visible, and the
		// helpers that call it expect one to be showing.
		ViewGroup c = a.findViewById(R.id.content_fragment);
		for (int i = c.getChildCount() - 1; i >= 0; i--)
			if (c.getChildAt(i).getVisibility() == View.VISIBLE)
				return c.getChildAt(i);
		return null;
	}

	/**
	 * Looks up the id only inside the visible fragment, so a view with the same id in a hidden
	 * fragment is never read.
	 */
	private String see(WuyePaymentActivity a, int id) {
		return ((TextView) shown(a).findViewById(id)).getText().toString();
	}

	/**
	 * Idling the main looper runs the click's posted work before the caller's next assertion.
	 */
	private void tap(WuyePaymentActivity a, int id) {
		shown(a).findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void choose(WuyePaymentActivity a, int position) {
		((Spinner) shown(a).findViewById(R.id.wuye_spinner)).setSelection(position);
		// The idle lets the spinner's selection listener run, which rewrites pro_fee_count for the
		// chosen period.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Rows of the shown history list: "time|remark|unpaid text". */
	private String history(WuyePaymentActivity a) {
		ListView l = shown(a).findViewById(R.id.fee_list);
		// Waits for more than one adapter row, and the loop below stops one short of getCount, so
		// the last adapter row is never turned into text. For example, three adapter rows give two
		// lines.
		waitUntil(() -> l.getAdapter() != null && l.getAdapter().getCount() > 1);
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < l.getAdapter().getCount() - 1; i++) {
			View v = l.getAdapter().getView(i, null, l);
			// The unpaid marker counts only while visible, so a settled row ends with a bare "|",
			// as in the second row expected by paymentHistory.
			TextView unpaid = v.findViewById(R.id.textView);
			b.append(((TextView) v.findViewById(R.id.fees_time)).getText()).append('|')
					.append(((TextView) v.findViewById(R.id.fees_money)).getText()).append('|')
					.append(unpaid.getVisibility() == View.VISIBLE ? unpaid.getText() : "").append('\n');
		}
		return b.toString();
	}

	private static String time(long secs) {
		// Server times are in seconds but Date takes milliseconds, hence the factor of 1000.
		// SimpleDateFormat formats in the default time zone, so the expected text follows the
		// machine running the test.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(secs * 1000));
	}

	/** The alert dialog now shown with this message, once it shows. */
	private AlertDialog alert(String message) {
		// Matching the message as well as isShowing keeps an older or different dialog from ending
		// the wait.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Waits for the toast while the clock moves on (Alipay's stand-in answers 500 ms after doPay). */
	private void waitPaid(String text) {
		waitUntil(() -> {
			// Each poll moves the looper clock on by 100 ms so delayed callbacks fall due. A plain
			// idle would never run them, and the toast would never arrive.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return text.equals(toast());
		});
	}

	private void press(AlertDialog d, int which) {
		d.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void payPropertyFee() {
		WuyePaymentActivity a = open("13800000001", "123456");
		// The fee info arrives asynchronously, and the hint text is the last thing to fill in.
		waitUntil(() -> see(a, R.id.pro_hintwuye_tv).length() > 0);
		assertEquals("张三", see(a, R.id.pro_username_tv));
		assertEquals("阳光小区", see(a, R.id.pro_adrre_tv));
		assertEquals("1栋101(89.5平米)", see(a, R.id.pro_area_tv));
		assertEquals("您已欠缴3个月物业费,所需缴纳402.9元物业费", see(a, R.id.pro_hintwuye_tv));
		// With no period chosen, the total is 805.8, twice the 402.9 owed for 3 months. After
		// paying, the history records 6 months.
		assertEquals("805.8元", see(a, R.id.pro_fee_count));
		// This first attempt is made before setPaid(true) and ends in the error toast, yet the
		// order bean is still recorded, so its total and the partner key can be checked.
		tap(a, R.id.pro_payment);
		waitPaid("支付出错,请重试.");
		assertEquals("805.8", AlipayUtils.lastBean().total_fee);
		assertEquals("2088000000000000", app().alipayKeys.partner);
		AlipayUtils.setPaid(true);
		tap(a, R.id.pro_payment);
		waitPaid("缴费成功");
		String rows = history(a);
		// The history lists the newest payment first, so row 0 is the one just made.
		assertTrue(rows, rows.split("\n")[0].endsWith("|张三缴纳了6个月物业费|未缴清"));
		assertTrue(rows, rows.contains(time(1717200000) + "|物业费3个月 402.9元|未缴清\n"));
	}

	@Test
	public void payParkingFee() {
		// The parking fee is reached from the "my" tab's setting_btn_park instead of
		// main_wuye_btn.
		loginAs("13800000001", "123456");
		MainActivity main = start();
		click(main, R.id.navig_btn_my);
		click(main, R.id.setting_btn_park);
		WuyePaymentActivity a = next(main, WuyePaymentActivity.class);
		waitUntil(() -> see(a, R.id.pro_hintwuye_tv).length() > 0);
		assertEquals("我的停车费", see(a, R.id.property_tag_tv));
		assertEquals("车位编号:B-018,费用:150.0元/月", see(a, R.id.pro_area_tv));
		assertEquals("您已欠缴2个月停车费,所需缴纳285.0元停车费", see(a, R.id.pro_hintwuye_tv));
		// Position 0 charges only the 2 months owed, 285.0. Once they are paid, that position
		// shows an empty total.
		choose(a, 0);
		assertEquals("285.0元", see(a, R.id.pro_fee_count));
		AlipayUtils.setPaid(true);
		tap(a, R.id.pro_payment);
		waitPaid("缴费成功");
		assertEquals("285.0", AlipayUtils.lastBean().total_fee);
		assertEquals("", see(a, R.id.pro_fee_count));
		choose(a, 1); // paid up: a quarter ahead costs a quarter
		assertEquals("406.1元", see(a, R.id.pro_fee_count));
	}

	@Test
	public void paymentHistory() {
		WuyePaymentActivity a = open("13800000001", "123456");
		waitUntil(() -> see(a, R.id.pro_hintwuye_tv).length() > 0);
		tap(a, R.id.paymentDetail);
		assertEquals("我的物业费清单", see(a, R.id.text_title));
		// Two property rows, newest first. Only the newer one carries the unpaid marker.
		assertEquals(time(1717200000) + "|物业费3个月 402.9元|未缴清\n" + time(1709251200) + "|物业费3个月 402.9元|\n", history(a));
		// The first head_return leaves the history for the fee view. The second one, further down,
		// finishes the screen.
		click(a, R.id.head_return);
		assertEquals("我的物业费", see(a, R.id.property_tag_tv));
		click(a, R.id.stop_RadioButton);
		waitUntil(() -> see(a, R.id.pro_hintwuye_tv).length() > 0);
		tap(a, R.id.paymentDetail);
		assertEquals("我的停车费清单", see(a, R.id.text_title));
		assertEquals(time(1709251200) + "|停车费3个月 427.5元|\n", history(a));
		click(a, R.id.head_return);
		assertEquals("我的停车费", see(a, R.id.property_tag_tv));
		click(a, R.id.head_return);
		assertTrue(a.isFinishing());
	}

	@Test
	public void propertyChecks() {
		// a guest gets the login dialog
		MainActivity guest = start();
		// A guest tapping the fee button starts no screen and gets a dialog instead.
		click(guest, R.id.main_wuye_btn);
		assertNull(shadowOf(guest).getNextStartedActivity());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// prepay choices with their discounts
		WuyePaymentActivity a = open("13800000001", "123456");
		waitUntil(() -> see(a, R.id.pro_hintwuye_tv).length() > 0);
		// Position 0 covers the arrears only (402.9). Positions 2 and 3 add prepaid months at the
		// totals asserted.
		choose(a, 0);
		assertEquals("402.9元", see(a, R.id.pro_fee_count));
		choose(a, 2);
		assertEquals("1200.6元", see(a, R.id.pro_fee_count));
		choose(a, 3);
		assertEquals("1982.3元", see(a, R.id.pro_fee_count));
		// the order can't be made: server unreachable
		offline(() -> {
			// Inside offline the order request fails, so the failure toast shows and the progress
			// dialog closes.
			tap(a, R.id.pro_payment);
			waitForToast("支付失败,请重试.");
		});
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// the order is made, the Alipay keys can't be had
		int fees = server.state().getAsJsonArray("fees").size();
		// Clicked without tap's idle, and then awaited on the server's fee list. The order is
		// therefore created while online, and only the steps after it run offline until the
		// progress dialog closes.
		shown(a).findViewById(R.id.pro_payment).performClick();
		await(() -> server.state().getAsJsonArray("fees").size() > fees);
		offline(() -> waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing()));
		assertEquals("支付失败,请重试.", toast());
		// nothing owed and no prepay
		WuyePaymentActivity b = open("13800000002", "654321");
		waitUntil(() -> see(b, R.id.pro_hintwuye_tv).length() > 0);
		// This user owes nothing, so the hint gives the months left instead of a debt.
		assertEquals("您的物业费将于2个月后到期", see(b, R.id.pro_hintwuye_tv));
		// Choosing arrears-only with nothing owed gives the toast below instead of a payment.
		choose(b, 0);
		tap(b, R.id.pro_payment);
		assertEquals("您当前没有欠缴物业费,您可以选择预缴.", toast());
		// no home: complete the profile, or cancel; the history has nothing
		WuyePaymentActivity c = open("13800000003", "111111");
		// A user with no home on record is stopped by this dialog as soon as the screen opens.
		AlertDialog home = alert("你还没有入住信息，无法交费,请先完善个人资料");
		press(home, DialogInterface.BUTTON_POSITIVE);
		// Returning result code 1000 from the profile screen shows the same dialog again, and the
		// container still holds a single view.
		shadowOf(c).receiveResult(next(c, MyInfoActivity.class).getIntent(), 1000, null); // profile saved
		home = alert("你还没有入住信息，无法交费,请先完善个人资料");
		assertEquals(1, ((ViewGroup) c.findViewById(R.id.content_fragment)).getChildCount());
		// The history can still be opened behind the dialog and reports that there are no records.
		tap(c, R.id.paymentDetail);
		waitForToast("没有您的缴费记录");
		// The dialog's negative button finishes the fee screen.
		press(home, DialogInterface.BUTTON_NEGATIVE);
		assertTrue(c.isFinishing());
	}

	@Test
	public void parkingChecks() {
		// a guest: no parking space to pay for
		WuyePaymentActivity g = Robolectric.buildActivity(WuyePaymentActivity.class, new Intent().putExtra("isOpen", 1)).setup().get();
		press(alert("您还没有停车位信息不能缴纳停车费,请联系客服"), DialogInterface.BUTTON_POSITIVE);
		assertTrue(g.isFinishing());
		// no parking space
		WuyePaymentActivity a = open("13800000002", "654321");
		// Switching to parking for a user without a space shows the same alert and finishes the
		// screen.
		click(a, R.id.stop_RadioButton);
		press(alert("您还没有停车位信息不能缴纳停车费,请联系客服"), DialogInterface.BUTTON_POSITIVE);
		assertTrue(a.isFinishing());
		// server unreachable
		WuyePaymentActivity b = open("13800000001", "123456");
		// Offline, switching to parking fails to load and reports it by toast.
		offline(() -> {
			click(b, R.id.stop_RadioButton);
			waitForToast("获取信息失败,请检查网络连接情况..");
		});
	}
}
