/*
 * Application-wide state for the app. On startup it restores the logged-in user from the private
 * "user" preferences, initialises the map SDK, then tags the device for push messages and
 * registers it, logging the outcome through a handler. loginInfo and logout keep the in-memory
 * user field and the stored JSON in step. myPosition is a public field that this class never
 * writes.
 */
package com.belvirix.blife.app;

import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.belvirix.blife.bean.BLUser;
import com.belvirix.blife.net.service.MsgReceiver;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.service.cache.CacheManager;
import com.lanrilor.app.ZDevAppContext;
import com.lanrilor.util.ZDevBeanUtils;

import java.lang.ref.WeakReference;

public class AppContext extends ZDevAppContext {

	public LatLng myPosition;
	
	public BLUser user = null;
	
	private Message m = null;

	@Override
	public void onCreate() {
		super.onCreate();
		// initUserInfo must run before initXinge, because the per-user push tags are only set when
		// a user was restored here.
		initUserInfo();
		initEngineManager(this);
		initXinge();
	}
	
	public void initXinge() {
    	XGPushConfig.enableDebug(this, true);
        if (user != null) {
        	// Tags are added on top of any existing ones. For example, id 42 and cid 7 give the
        	// tags "userid42" and "7". Every device also gets the tag "0".
        	XGPushManager.setTag(this, "userid" + user.id);
        	XGPushManager.setTag(this,user.cid+"");
        }
        XGPushManager.setTag(this,"0");
		updateListViewReceiver = new MsgReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.qq.xgdemo.activity.UPDATE_LISTVIEW");
		registerReceiver(updateListViewReceiver, intentFilter);
        Handler handler = new HandlerExtension(this);
        // A single Message is obtained up front. Whichever registration callback fires fills its
        // obj and sends it to the handler, which logs it.
        m = handler.obtainMessage();
        
		// 注册接口
		XGPushManager.registerPush(getApplicationContext(), new XGIOperateCallback() {
					@Override
					public void onSuccess(Object data, int flag) {
						Log.w("TPush", "+++ register push sucess. token:" + data);
						m.obj = ("+++ register push sucess. token:" + data);
						m.sendToTarget();
						CacheManager.getRegisterInfo(getApplicationContext());
					}
					@Override
					public void onFail(Object data, int errCode, String msg) {
						Log.w("TPush", "+++ register push fail. token:" + data
										+ ", errCode:" + errCode + ",msg:"
										+ msg);
						m.obj = ("+++ register push fail. token:" + data
										+ ", errCode:" + errCode + ",msg:"
										+ msg);
						m.sendToTarget();
					}
				});
	}
	
	/**
	 * Holds the application only weakly, so a pending message does not keep it reachable. Its only
	 * work is logging msg.obj under the TPush tag.
	 */
	private static class HandlerExtension extends Handler {
        WeakReference<AppContext> mApp;

        HandlerExtension(AppContext app) {
            mApp = new WeakReference<AppContext>(app);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AppContext theApp = mApp.get();
            if (theApp == null) {
            	theApp = new AppContext();
            }
            if(msg != null){
            	Log.w("TPush", msg.obj.toString());
            }           
        }
    }
	
	private MsgReceiver updateListViewReceiver; 
	
	/**
	 * 初始化百度Engine
	 * 
	 * @param context
	 */
	public void initEngineManager(Context context) {
		// The map SDK is given the application context, not the context argument.
		SDKInitializer.initialize(getApplicationContext());

	}
	
	/**
	 * Leaves user null when nothing is stored; otherwise it parses the JSON written by loginInfo.
	 */
	private void initUserInfo(){
		SharedPreferences sp = getSharedPreferences("user", Context.MODE_PRIVATE);
		String jsonUser = sp.getString("user", null);
		if(jsonUser != null){
			user = ZDevBeanUtils.json2Bean(jsonUser, BLUser.class);
		}
	}
	
	/**
	 * Null is ignored. clear() wipes every key in the "user" file, so only the one JSON entry
	 * remains. commit() writes synchronously.
	 */
	public void loginInfo(BLUser user){
		if(user != null){
			this.user = user;
			SharedPreferences sp = getSharedPreferences("user", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit().clear();
			editor.putString("user", ZDevBeanUtils.bean2Json(this.user));
			editor.commit();
		}
	}
	
	/**
	 * Tags are removed only for a nonzero id, and the cid tag only for a nonzero cid. The "0" tag
	 * stays. Preferences are wiped and user is reset only when someone was logged in.
	 */
	public void logout(){
		if(user != null && user.id != 0){
			XGPushManager.deleteTag(this, "userid"+user.id);
			if(user.cid != 0)
				XGPushManager.deleteTag(this, user.cid+"");
		}
		if(user != null){
			SharedPreferences sp = getSharedPreferences("user", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit().clear();
			editor.commit();
			user = null;
		}
	}
}
