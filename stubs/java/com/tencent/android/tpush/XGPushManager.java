/*
 * Stand-in for the Tencent XG push SDK (a push server): registerPush() answers onSuccess(token, 0)
 * on the main thread with a generated device token; setTag/deleteTag keep this device's tags in a
 * set that tests read with getTags(). No message is ever pushed.
 */
package com.tencent.android.tpush;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class XGPushManager {
	private static final Set<String> tags = Collections.synchronizedSet(new LinkedHashSet<String>());
	private static volatile String token;

	/**
	 * Never answers onFail, unlike the real SDK, whose registration can fail.
	 */
	public static void registerPush(Context context, final XGIOperateCallback callback) {
		if (token == null)
			token = UUID.randomUUID().toString().replace("-", "");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				callback.onSuccess(token, 0);
			}
		});
	}

	public static void setTag(Context context, String tag) {
		tags.add(tag);
	}

	public static void deleteTag(Context context, String tag) {
		tags.remove(tag);
	}

	/** The tags set and not deleted (the live set; a test may clear it). */
	public static Set<String> getTags() {
		return tags;
	}
}
