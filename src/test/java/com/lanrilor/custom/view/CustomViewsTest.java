/*
 * Robolectric tests that drive four custom views through a real Activity and the main looper: an
 * endless auto-advancing flow with its dot indicator, a list that asks for more data at its end, a
 * wheel that reports the chosen item, and a pull-down refresh container. JUnit builds a new
 * instance for each test, so each test gets a fresh activity and a fresh three-item list. The
 * adapters read that list live, so tests change it and call notifyDataSetChanged. idle moves the
 * looper clock forward so that posted timers, layouts and callbacks run before each assertion.
 */
package com.lanrilor.custom.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.*;

import android.app.*;
import android.os.Looper;
import android.view.*;
import android.widget.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import com.lanrilor.framework.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CustomViewsTest {
	private final Activity act = Robolectric.buildActivity(Activity.class).setup().get();
	/**
	 * A mutable copy, because the fixed-size list from Arrays.asList would throw on the add and
	 * remove calls the tests make.
	 */
	private final List<String> items = new ArrayList<String>(Arrays.asList("a", "b", "c"));

	private BaseAdapter adapter(final boolean endless) {
		return new BaseAdapter() {
			// The endless count lets the flow move forward without end; getItem wraps by modulo,
			// so position 3 gives 3 % 3 = 0, which is "a".
			public int getCount() { return endless ? Integer.MAX_VALUE : items.size(); }
			public Object getItem(int p) { return items.get(p % items.size()); }
			public long getItemId(int p) { return p; }
			public View getView(int p, View v, ViewGroup g) {
				TextView t = new TextView(act);
				t.setText((String) getItem(p));
				return t;
			}
		};
	}

	/**
	 * idleFor moves the main looper clock forward by s seconds and runs every task that falls due
	 * in that span.
	 */
	private void idle(int s) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(s)); }

	@Test
	public void flowAdvancesAndIndicatorFollows() {
		ViewFlow flow = new ViewFlow(act, null);
		CircleFlowIndicator dots = new CircleFlowIndicator(act, null);
		flow.setAdapter(adapter(true));
		flow.setmSideBuffer(3);
		dots.setCircleCount(1080, 3);
		flow.setFlowIndicator(dots);
		flow.setTimeSpan(5000);
		flow.setSelection(0);
		flow.startAutoFlowTimer();
		// The repeated start must not add a second timer: with a 5000 ms span, 5 s is expected to
		// advance by exactly one item.
		flow.startAutoFlowTimer();
		assertEquals("a", flow.getSelectedItem());
		idle(5);
		assertEquals("b", flow.getSelectedItem());
		assertEquals(1, dots.mCurrent);
		// Ten more seconds give two steps, b to c to a, so both the selection and the indicator
		// come back to the first item.
		idle(10);
		assertEquals("a", flow.getSelectedItem());
		assertEquals(0, dots.mCurrent);
		NewDataToast.makeText(act, "点赞成功").show();
		TextView t = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.new_data_toast_message);
		assertEquals("点赞成功", t.getText().toString());
	}

	@Test
	public void loadMoreFiresAtEndUntilFinished() {
		// Counters for load-more and scroll callbacks; arrays, because the anonymous listeners can
		// only capture effectively final locals.
		final int[] calls = {0, 0};
		ZDevListView list = new ZDevListView(act, null);
		list.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView v, int s) {}
			public void onScroll(AbsListView v, int f, int n, int t) { calls[1]++; }
		});
		list.setOnLoadMoreListener(new ZDevListView.onLoadMoreListener() {
			public void doLoadMoreData(ZDevListView l) { calls[0]++; }
		});
		BaseAdapter a = adapter(false);
		list.setAdapter(a);
		act.setContentView(list);
		idle(1);
		assertEquals(1, calls[0]);
		assertTrue(calls[1] > 0);
		assertEquals(View.VISIBLE, act.findViewById(R.id.progressHint).getVisibility());
		items.add("d");
		a.notifyDataSetChanged();
		idle(1);
		// A data change alone must not fire load-more again; the list is expected to wait for
		// continueListener.
		assertEquals(1, calls[0]);
		list.continueListener();
		list.requestLayout();
		idle(1);
		assertEquals(2, calls[0]);
		list.finishedLoad("已显示全部");
		list.continueListener();
		// finishedLoad wins over the continueListener call before it: no third load is expected,
		// and the footer shows the given text.
		list.finishedLoad("已显示全部");
		list.requestLayout();
		idle(1);
		assertEquals(2, calls[0]);
		assertEquals("已显示全部", ((TextView) act.findViewById(R.id.footer_loadMoreButton)).getText().toString());
	}

	@Test
	public void wheelReportsChosenItem() {
		WheelView wheel = new WheelView(act, null);
		final int[] chosen = {-1};
		wheel.setAdapter(adapter(false));
		wheel.setOnEndFlingListener(new TosGallery.OnEndFlingListener() {
			public void onEndFling(TosGallery v) { chosen[0] = v.getSelectedItemPosition(); }
		});
		act.setContentView(wheel);
		idle(1);
		assertEquals("a", wheel.getSelectedItem());
		wheel.performItemClick(wheel.getChildAt(2), 2, 2);
		assertEquals(2, chosen[0]);
		assertEquals("c", wheel.getSelectedItem());
		// Removing "c", the item that was selected, is expected to move the selection back to the
		// first item.
		items.remove(2);
		((BaseAdapter) wheel.getAdapter()).notifyDataSetChanged();
		assertEquals("a", wheel.getSelectedItem());
	}

	@Test
	public void pullDownAtTopRefreshes() {
		final int[] refreshed = {0};
		PullRefreshView pull = new PullRefreshView(act, null);
		ZDevListView list = new ZDevListView(act, null);
		list.setAdapter(adapter(false));
		pull.addView(list);
		pull.setOnPullRefreshListener(new PullRefreshView.OnPullRefreshListener() {
			public void onRefresh() { refreshed[0]++; }
		});
		act.setContentView(pull);
		idle(1);
		// Each pair is {action, y} at x = 50: down (0) at 10, moves (2) to 200 and 400, then up
		// (1) at 400, a 390-pixel pull from the top.
		for (int[] e : new int[][] {{0, 10}, {2, 200}, {2, 400}, {1, 400}})
			pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], 50, e[1], 0));
		assertEquals(1, refreshed[0]);
		assertEquals("正在刷新...", ((TextView) act.findViewById(R.id.description)).getText().toString());
		pull.finishRefresh();
		assertEquals("下拉刷新", ((TextView) act.findViewById(R.id.description)).getText().toString());
	}
}
