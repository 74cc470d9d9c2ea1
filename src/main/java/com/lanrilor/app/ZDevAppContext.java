package com.lanrilor.app;

import android.app.Application;

/** Application base: keeps the running instance and the Alipay keys once fetched. */
public class ZDevAppContext extends Application {

	private static ZDevAppContext instance;

	/** Alipay merchant keys, null until fetched from the server. */
	public AlipayKeys alipayKeys;

	public static ZDevAppContext getInstance() {
		// This is null until onCreate has run.
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set when the Application starts, before any Activity can call getInstance().
		instance = this;
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	/** Merchant keys for an Alipay payment. */
	public static class AlipayKeys {
		public String partner;
		public String seller;
		public String rsa_private;
		public String rsa_alipay_public;
	}
}
