package com.lanrilor.exception;

import android.os.Handler;
import android.os.Looper;

import com.lanrilor.app.ZDevAppContext;
import com.lanrilor.custom.view.NewDataToast;

/** A network call failed (no connection, I/O error or an unreadable answer). */
public class NetConnectErrorException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public NetConnectErrorException(String msg) {
		super(msg);
	}

	public NetConnectErrorException(Throwable cause) {
		super(cause);
	}

	/** Shows the network error toast; may be called from any thread. */
	public void showErrorToast() {
		// The toast is posted to the main looper because a Toast needs a looper thread. The
		// application context means no activity has to be alive.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				NewDataToast.makeText(ZDevAppContext.getInstance(), "网络连接失败,请检查网络...").show();
			}
		});
	}
}
