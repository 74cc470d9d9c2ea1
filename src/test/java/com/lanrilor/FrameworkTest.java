/*
 * Tests the lanrilor framework pieces in Robolectric: @BindID injection in activities and
 * fragments before initData, and the progress dialog builder. It also covers ZDevAsyncExecutor's
 * split between a background thread and the main looper, including its failure result. The
 * remaining tests check ZDevCaches expiry and persistence across reopening, mapping cursors and
 * JSON to beans, and the string helpers.
 */
package com.lanrilor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.database.MatrixCursor;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvirix.blife.bean.BLShopingCarDBCase;
import com.belvirix.blife.bean.DZDPCase;
import com.lanrilor.activity.ZDevActivity;
import com.lanrilor.activity.ZDevFActivity;
import com.lanrilor.annotation.BindID;
import com.lanrilor.app.ZDevAppContext;
import com.lanrilor.app.ZDevAsyncExecutor;
import com.lanrilor.app.ZDevCaches;
import com.lanrilor.fragment.ZDevFragment;
import com.lanrilor.framework.R;
import com.lanrilor.util.DialogBuildUtils;
import com.lanrilor.util.ZDevBeanUtils;
import com.lanrilor.util.ZDevStringUtils;

import java.util.List;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = ZDevAppContext.class)
public class FrameworkTest {

	/**
	 * Records in initData whether both annotated fields, one private and one package-private, are
	 * already bound, which shows binding runs before initData.
	 */
	public static class BoundActivity extends ZDevActivity {
		@BindID(id = R.id.dialog_message)
		private TextView message;
		@BindID(id = R.id.dialog_contain)
		LinearLayout contain;
		boolean boundInInitData;

		public int initLayoutView() { return R.layout.dialog_progress; }
		public void initData() { boundInInitData = message != null && contain != null; }
		public void initViewListener() {}
	}

	/**
	 * initData counts its calls in the message text, so the test can tell that setup already ran
	 * it once.
	 */
	public static class BoundFragment extends ZDevFragment {
		@BindID(id = R.id.dialog_message)
		TextView message;
		int loads;

		public int initLayoutView() { return R.layout.dialog_progress; }
		public void initData() { message.setText("load " + ++loads); }
		public void initViewListener() {}
	}

	public static class HostActivity extends ZDevFActivity {
		public int initLayoutView() { return R.layout.dialog_progress; }
		/**
		 * Adds a BoundFragment into dialog_contain under tag "f" so the test can look it up.
		 */
		public void initData() { getSupportFragmentManager().beginTransaction().add(R.id.dialog_contain, new BoundFragment(), "f").commit(); }
		public void initViewListener() {}
	}

	@Test
	public void bindIdAndDialog() {
		BoundActivity a = Robolectric.buildActivity(BoundActivity.class).setup().get();
		assertTrue(a.boundInInitData);
		BoundFragment f = (BoundFragment) Robolectric.buildActivity(HostActivity.class).setup().get()
				.getSupportFragmentManager().findFragmentByTag("f");
		// Setup already ran initData once, so this manual call shows "load 2".
		f.initData();
		assertEquals("load 2", f.message.getText().toString());
		Dialog d = new DialogBuildUtils(a, DialogBuildUtils.DialogStyle.ProgressDialog).setMessage("正在加载...").create();
		assertEquals("正在加载...", ((TextView) d.findViewById(R.id.dialog_message)).getText().toString());
	}

	/**
	 * out[0] stays -1 until the foreground phase sets the result. That phase runs on the main
	 * looper, so the loop idles it up to 500 times, 10 ms apart.
	 */
	private int[] run(final boolean fail) throws InterruptedException {
		final int[] out = { -1, 0, 0 }; // result, background on main, foreground on main
		new ZDevAsyncExecutor() {
			public int doBackgroundTask() {
				out[1] = Looper.myLooper() == Looper.getMainLooper() ? 1 : 0;
				if (fail)
					throw new IllegalStateException("boom");
				return 404;
			}
			public void doForegroundTask(int result) {
				out[2] = Looper.myLooper() == Looper.getMainLooper() ? 1 : 0;
				out[0] = result;
			}
		}.execute();
		for (int i = 0; i < 500 && out[0] == -1; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return out;
	}

	@Test
	public void executorPhases() throws InterruptedException {
		assertNotEquals(ZDevAsyncExecutor.OK, ZDevAsyncExecutor.FAIL);
		assertArrayEquals(new int[] { 404, 0, 1 }, run(false));
		// A throwing background task still reaches the foreground phase, on the main looper, with
		// FAIL as its result.
		assertArrayEquals(new int[] { ZDevAsyncExecutor.FAIL, 0, 1 }, run(true));
	}

	@Test
	public void cachesExpireAndPersist() throws InterruptedException {
		ZDevCaches c = ZDevCaches.get(RuntimeEnvironment.getApplication(), "t");
		c.put("keep", "v");
		// A third argument of 1 makes the entry expire after about a second. After closing and
		// reopening, both entries are still there, and after 1.1 s only the short-lived one is
		// gone.
		c.put("short", "s", 1);
		c.close();
		c = ZDevCaches.get(RuntimeEnvironment.getApplication(), "t");
		assertEquals("v", c.getObject("keep"));
		assertEquals("s", c.getObject("short"));
		Thread.sleep(1100);
		assertNull(c.getObject("short"));
		// remove returns true for an existing key, and the key is then gone.
		assertTrue(c.remove("keep"));
		assertNull(c.getObject("keep"));
	}

	@Test
	public void beans() throws Exception {
		// The extra "other" column has no matching field and does not stop the mapping of the
		// rest.
		MatrixCursor cur = new MatrixCursor(new String[] { "_ID", "id", "counts", "title", "price", "other" });
		cur.addRow(new Object[] { 1, 7, 3, "米", 2.5, "x" });
		List<BLShopingCarDBCase> l = ZDevBeanUtils.cursor2BeanList(cur, BLShopingCarDBCase.class);
		assertEquals(1, l.size());
		assertEquals(7, l.get(0).id);
		assertEquals(3, l.get(0).counts);
		assertEquals("米", l.get(0).title);
		assertEquals(2.5, l.get(0).price, 0);
		// JSON to bean fills the nested businesses list, and bean to JSON writes the nested name
		// back out.
		DZDPCase dp = ZDevBeanUtils.json2Bean("{\"count\":1,\"businesses\":[{\"name\":\"n\"}]}", DZDPCase.class);
		assertEquals("n", dp.businesses.get(0).name);
		assertTrue(ZDevBeanUtils.bean2Json(dp).contains("\"name\":\"n\""));
	}

	@Test
	public void strings() {
		// Needs 11 digits with an accepted prefix; changing the second digit or dropping one digit
		// fails.
		assertTrue(ZDevStringUtils.validateMobileNO("13912345678"));
		assertFalse(ZDevStringUtils.validateMobileNO("12912345678"));
		assertFalse(ZDevStringUtils.validateMobileNO("1391234567"));
		TimeZone tz = TimeZone.getDefault();
		// getStrTime formats epoch seconds in the default time zone, so the zone is pinned to
		// GMT+8 and restored in finally.
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+8"));
		try {
			assertEquals("2010-12-08 11:17", ZDevStringUtils.getStrTime("1291778220"));
			assertEquals("", ZDevStringUtils.getStrTime(""));
		} finally {
			TimeZone.setDefault(tz);
		}
		// Counts months from the second date to the first by year and month only. The same month
		// gives 0, two months earlier gives 2 even with a day part, and a later second date gives
		// a negative count.
		assertEquals(0, ZDevStringUtils.calculateMonthIn("2024-05", "2024-05"));
		assertEquals(2, ZDevStringUtils.calculateMonthIn("2024-05", "2024-03-31"));
		assertEquals(-8, ZDevStringUtils.calculateMonthIn("2024-05", "2025-01"));
	}
}
