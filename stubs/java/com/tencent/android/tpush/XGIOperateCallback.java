/* Stand-in for the Tencent XG push SDK (a push server): the answer to a push registration. */
package com.tencent.android.tpush;

public interface XGIOperateCallback {
	void onSuccess(Object data, int flag);

	void onFail(Object data, int errCode, String msg);
}
