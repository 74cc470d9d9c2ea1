package com.lanrilor.app;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Runs doBackgroundTask() on a worker thread, then doForegroundTask(result) on the main thread.
 * The foreground part always runs: with FAIL when the background part throws.
 */
public abstract class ZDevAsyncExecutor {

	public static final int OK = 1;
	public static final int FAIL = 0;

	public abstract int doBackgroundTask();

	public abstract void doForegroundTask(int result);

	public void execute() {
		// Bound to the main looper, so doForegroundTask runs on the UI thread whatever thread
		// calls execute.
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				int r;
				try {
					r = doBackgroundTask();
				} catch (RuntimeException e) {
					Log.w("ZDevAsyncExecutor", e);
					r = FAIL;
				}
				// The inner Runnable needs a final copy to read the result.
				final int result = r;
				main.post(new Runnable() {
					@Override
					public void run() {
						doForegroundTask(result);
					}
				});
			}
		}).start();
	}
}
