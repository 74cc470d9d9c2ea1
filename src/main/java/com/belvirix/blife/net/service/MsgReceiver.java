package com.belvirix.blife.net.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/** Receives the push broadcast "com.qq.xgdemo.activity.UPDATE_LISTVIEW" (registered by AppContext); logs it. */
public class MsgReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Extras may be null; String.valueOf then logs "null" instead of throwing.
		Log.i("MsgReceiver", String.valueOf(intent.getExtras()));
	}
}
