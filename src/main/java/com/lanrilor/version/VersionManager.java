/*
 * Runs an update check in a ZDevAsyncExecutor task: it GETs the version record, parses it with
 * Gson and compares version_code with the installed versionCode. A newer version is offered in a
 * dialog whose download button streams the apk to the cache dir in a second task. Progress,
 * completion and failure all go to one notification, and tapping the finished one opens the
 * package installer.
 */
package com.lanrilor.version;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.RemoteViews;

import com.google.gson.Gson;
import com.lanrilor.app.ZDevAsyncExecutor;
import com.lanrilor.custom.view.NewDataToast;
import com.lanrilor.framework.R;

/**
 * Checks the server's version record and offers a newer apk: VersionManager.with(activity)
 * .checkVersion(url, manual). Messages about "no update" or a failed check show only when manual.
 */
public class VersionManager {

	/**
	 * A third result beside the executor's OK and FAIL, so the foreground step can tell "already
	 * up to date" from a failed check.
	 */
	private static final int NONE_NEWER = 2;
	private static final String CHANNEL = "version";
	/**
	 * One id for every notify call, so each progress step, the install prompt and the failure
	 * message replace the same notification.
	 */
	private static final int NOTIFY_ID = 0x7e01;

	private final Context ctx;

	/** The server's answer: {"status":1,"info":"","data":{version_code, version_name, url, content}}. */
	private static class Answer {
		/**
		 * Gson fills these fields by name, so the snake_case field names must match the JSON keys.
		 */
		int status;
		Version data;
	}

	private static class Version {
		int version_code;
		String version_name, url, content;
	}

	private VersionManager(Context ctx) {
		this.ctx = ctx;
	}

	public static VersionManager with(Context ctx) {
		return new VersionManager(ctx);
	}

	/** Fetches the version record by GET from url; manual = the user asked, so every outcome is told. */
	public void checkVersion(final String url, final boolean manual) {
		new ZDevAsyncExecutor() {
			Version version;

			@Override
			public int doBackgroundTask() {
				Answer answer;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(15000);
					try (InputStreamReader in = new InputStreamReader(conn.getInputStream(), "UTF-8")) {
						answer = new Gson().fromJson(in, Answer.class);
					} finally {
						conn.disconnect();
					}
					// An empty body parses to null; a status other than 1 or a missing data object
					// is a failure too.
					if (answer == null || answer.status != 1 || answer.data == null)
						return FAIL;
					version = answer.data;
					int installed = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
					// A server code of 12 against an installed 11 gives OK; an equal or lower code
					// gives NONE_NEWER.
					return version.version_code > installed ? OK : NONE_NEWER;
				} catch (IOException | PackageManager.NameNotFoundException e) {
					return FAIL;
				}
			}

			@Override
			public void doForegroundTask(int result) {
				// A newer version is offered even on an automatic check; only the other outcomes
				// stay silent unless manual.
				if (result == OK)
					offer(version);
				else if (manual)
					NewDataToast.makeText(ctx, result == NONE_NEWER ? "已是最新版本" : "检查更新失败,请检查网络...").show();
			}
		}.execute();
	}

	private void offer(final Version v) {
		new AlertDialog.Builder(ctx).setTitle(ctx.getString(R.string.update) + " " + v.version_name)
				.setMessage(v.content)
				.setPositiveButton(R.string.download, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						download(v.url);
					}
				}).setNegativeButton("以后再说", null).show();
	}

	/** Downloads the apk into the cache dir, its progress shown in a notification (layout version_notif). */
	private void download(final String apkUrl) {
		final NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		// IMPORTANCE_LOW keeps the progress updates silent. Creating the channel again on a later
		// download with the same values changes nothing.
		nm.createNotificationChannel(new NotificationChannel(CHANNEL, ctx.getString(R.string.check_update),
				NotificationManager.IMPORTANCE_LOW));
		// The fixed name means each download overwrites the previous apk.
		final File apk = new File(ctx.getCacheDir(), "update.apk");
		// Shows an ongoing 0% notification before the task starts.
		notify(nm, ctx.getString(R.string.app_downloading), 0, true, null);
		new ZDevAsyncExecutor() {
			@Override
			public int doBackgroundTask() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl).openConnection();
					try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(apk)) {
						// getContentLength is -1 when the server sends no length; percent then
						// stays 0 and only the first notification shows.
						long total = conn.getContentLength(), done = 0;
						int shown = 0;
						byte[] buf = new byte[8192];
						for (int n; (n = in.read(buf)) > 0;) {
							out.write(buf, 0, n);
							done += n;
							int percent = total > 0 ? (int) (done * 100 / total) : 0;
							// Throttles updates to steps of at least 5 points. If percent jumps
							// from 3 to 12, 12 is shown and the next update waits for 17.
							if (percent >= shown + 5) {
								shown = percent;
								VersionManager.this.notify(nm, ctx.getString(R.string.app_downloading) + " " + percent + "%", percent, true, null);
							}
						}
					} finally {
						conn.disconnect();
					}
					return OK;
				} catch (IOException e) {
					return FAIL;
				}
			}

			@Override
			public void doForegroundTask(int result) {
				if (result == OK) {
					Intent install = new Intent(Intent.ACTION_VIEW);
					install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
					install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// The finished notification is no longer ongoing and cancels itself when
					// tapped; its content intent opens the downloaded apk for install.
					VersionManager.this.notify(nm, ctx.getString(R.string.install), 100, false,
							PendingIntent.getActivity(ctx, 0, install, PendingIntent.FLAG_IMMUTABLE));
				} else {
					// On failure the notification stays at 0% but can be dismissed, and a toast
					// repeats the message.
					VersionManager.this.notify(nm, ctx.getString(R.string.download_faield), 0, false, null);
					NewDataToast.makeText(ctx, ctx.getString(R.string.download_faield)).show();
				}
			}
		}.execute();
	}

	private void notify(NotificationManager nm, String text, int percent, boolean ongoing, PendingIntent action) {
		RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.version_notif);
		views.setImageViewResource(R.id.content_view_image, ctx.getApplicationInfo().icon);
		views.setTextViewText(R.id.content_view_text1, text);
		// The bar is determinate with a maximum of 100, so percent is used as is.
		views.setProgressBar(R.id.content_view_progress, 100, percent, false);
		// An ongoing notification can't be swiped away. Auto-cancel is set only when it isn't
		// ongoing, so the final install or failure notice goes away once tapped.
		Notification.Builder b = new Notification.Builder(ctx, CHANNEL).setSmallIcon(ctx.getApplicationInfo().icon)
				.setContent(views).setOngoing(ongoing).setAutoCancel(!ongoing);
		if (action != null)
			b.setContentIntent(action);
		nm.notify(NOTIFY_ID, b.build());
	}
}
