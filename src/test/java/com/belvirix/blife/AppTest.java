package com.belvirix.blife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.android.msp.AlipayUtils;
import com.belvirix.blife.activity.MainActivity;
import com.belvirix.blife.app.AppContext;
import com.belvirix.blife.net.service.BLUserService;
import com.belvirix.blife.server.StubServer;

/** Runs the app under Robolectric against the stand-in server, reached through the JVM's proxy setting. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected static StubServer server;

	@BeforeClass
	public static void startServer() {
		// The server is reused while the static field holds it. Port 0 lets the system pick a free
		// port.
		if (server == null) {
			server = StubServer.start(0);
		}
		// HttpURLConnection routes plain http requests through this proxy, so the app's URLs reach
		// the server unchanged.
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
	}

	@Before
	public void resetServer() {
		// Each test starts from the server's initial data and an unpaid state.
		server.reset();
		AlipayUtils.setPaid(false);
	}

	/** Runs r with the server unreachable: the proxy points at a closed port. */
	protected void offline(Runnable r) {
		// Port 1 refuses connections, so every call fails as if offline. The port is restored in
		// finally even if r throws.
		System.setProperty("http.proxyPort", "1");
		try {
			r.run();
		} finally {
			System.setProperty("http.proxyPort", String.valueOf(server.port()));
		}
	}

	protected AppContext app() {
		return (AppContext) RuntimeEnvironment.getApplication();
	}

	/** The app's start: the host launches MainActivity. */
	protected MainActivity start() {
		// setup() runs create, start, resume and makes the activity visible.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		return main;
	}

	/** Logs in as the login dialog does. */
	protected void loginAs(String tel, String pwd) {
		app().loginInfo(new BLUserService().doLogin(tel, pwd));
	}

	/** Runs the main looper until the condition holds (background tasks post their results there). */
	protected void waitUntil(BooleanSupplier condition) {
		// There is a 10 s limit. idle() runs whatever background tasks have posted to the main
		// looper.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				// The sleep gives background threads time to finish between looper runs.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		// One more run, so work posted along with the result is done before returning.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits, with the main looper not run, until the condition holds (e.g. the server did what a background task asked). */
	protected void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Lets pending background work finish. */
	protected void settle() {
		// This is a fixed wait of about 600 ms of looper runs, not a condition.
		long end = System.currentTimeMillis() + 600;
		waitUntil(() -> System.currentTimeMillis() > end);
	}

	protected String toast() {
		Toast t = ShadowToast.getLatestToast();
		if (t == null) {
			return null;
		}
		// A toast with its own view keeps its text in new_data_toast_message.
		if (t.getView() == null) { // a plain Toast.makeText
			return ShadowToast.getTextOfLatestToast();
		}
		TextView tv = t.getView().findViewById(R.id.new_data_toast_message);
		return tv.getText().toString();
	}

	/** An app restart: the in-memory user is dropped and AppContext.onCreate reads the stored one again. */
	protected MainActivity restart() {
		shadowOf(Looper.getMainLooper()).idle(); // the first start's push registration answers first
		// The user is cleared so that onCreate has to load it from storage, as a fresh process
		// would.
		app().user = null;
		app().onCreate();
		return start();
	}

	protected void waitForToast(String text) {
		waitUntil(() -> text.equals(toast()));
	}

	protected String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected void click(Activity a, int id) {
		View v = a.findViewById(id);
		assertNotNull(v);
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The texts of the TextViews within v, in layout order. */
	protected static java.util.List<String> texts(View v) {
		java.util.List<String> r = new java.util.ArrayList<>();
		if (v instanceof TextView)
			r.add(((TextView) v).getText().toString());
		else if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
				r.addAll(texts(((android.view.ViewGroup) v).getChildAt(i)));
		return r;
	}

	/** What each data row of list shows (header and footer rows left out): its texts joined by spaces. */
	protected static java.util.List<String> rows(android.widget.AdapterView<?> list) {
		android.widget.Adapter ad = list.getAdapter();
		// ListView wraps its adapter when it has header or footer views; the wrapped adapter holds
		// only the data rows.
		if (ad instanceof android.widget.HeaderViewListAdapter)
			ad = ((android.widget.HeaderViewListAdapter) ad).getWrappedAdapter();
		java.util.List<String> r = new java.util.ArrayList<>();
		for (int i = 0; ad != null && i < ad.getCount(); i++)
			r.add(String.join(" ", texts(ad.getView(i, null, list))));
		return r;
	}

	/** Taps, as the user does, the first item of an AdapterView in root (or root itself) that shows text. */
	protected static void tapItem(View root, String text) {
		if (!tap(root, text))
			throw new AssertionError("no item shows " + text);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean tap(View v, String text) {
		if (v instanceof android.widget.AdapterView) {
			android.widget.AdapterView<?> av = (android.widget.AdapterView<?>) v;
			for (int i = 0; av.getAdapter() != null && i < av.getAdapter().getCount(); i++) {
				View item = av.getAdapter().getView(i, null, av);
				if (texts(item).contains(text))
					return av.performItemClick(item, i, av.getAdapter().getItemId(i)) || true;
			}
		} else if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
				if (tap(((android.view.ViewGroup) v).getChildAt(i), text))
					return true;
		return false;
	}

	/** The activity that from started last, created and shown. */
	protected <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertNotNull(i);
		// The target class is checked before the activity is built, so a wrong screen fails here.
		assertEquals(cls.getName(), i.getComponent().getClassName());
		T a = Robolectric.buildActivity(cls, i).setup().get();
		settle();
		return a;
	}
}
