package com.lenovo.lsf.lenovoid.userauth;

import android.accounts.Account;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.text.TextUtils;

import com.lenovo.lsf.account.PsUserSettingActivity;
import com.lenovo.lsf.lenovoid.AuthCompleteListener;
import com.lenovo.lsf.lenovoid.AuthReadyListener;
import com.lenovo.lsf.lenovoid.AuthResultCallback;
import com.lenovo.lsf.lenovoid.analytics.AnalyticsHelper;
import com.lenovo.lsf.lenovoid.userauth.login.OneKeyLogin;
import com.lenovo.lsf.lenovoid.util.AccountHelper;
import com.lenovo.lsf.lenovoid.util.DeviceInfo;
import com.lenovo.lsf.lenovoid.util.Logger;

public class UserAuthManager {

	private static UserAuthManager instance = null;
	private AuthReadyListener statusListener;
	private OneKeyLogin oneKeyLogin = null;

	private volatile boolean initialized = false;
	private LogoutReceiver logoutReceiver = null;

	public static synchronized UserAuthManager getInstance() {
		if (instance == null)
			instance = new UserAuthManager();
		return instance;
	}

	public synchronized void init(Context context, String realmid,
			AuthCompleteListener inicallback) {
		AnalyticsHelper.initTracker(context);
		if (initialized == false) {
			initialized = true;
			AccountHelper.getInstance().init(context);
			logoutReceiver = new LogoutReceiver();
			IntentFilter filter = new IntentFilter(
					"android.intent.action.LENOVOUSER_STATUS");
			Context context1 = context.getApplicationContext();
			context1.registerReceiver(logoutReceiver, filter);
			if (inicallback != null) {
				inicallback.onComplete();
			}
		}
	}

	public String getAccount(Context context) {
		AnalyticsHelper.initTracker(context);
		return AccountHelper.isSystemAccountEnabled(context) ? SingleUserAuth2
				.getAccountName(context) : SingleUserAuth
				.getUsername(context);
	}

	public String getAuthToken(Context context, String authToken,
			String authTokenType) {
		AnalyticsHelper.initTracker(context);
		return AccountHelper.isSystemAccountEnabled(context) ? SingleUserAuth2.getUserId(context,
				authToken, authTokenType) : SingleUserAuth.getUserId(context);
	}

	public String login(Context context, String realmid, boolean forcefetch,
			AuthResultCallback callback, Bundle loginOption) {
		AnalyticsHelper.initTracker(context);
		if (loginOption==null){
			loginOption = new Bundle();
		}
		String pref_authToken = loginOption.getString("authToken");
		if (pref_authToken != null) { 
			Logger.debug("UserAuthManager", "pref_authToken received");
			SingleUserAuth.authenticateWithToken(context, realmid, pref_authToken, callback);	
		} else {
			if (AccountHelper.isSystemAccountEnabled(context)) {
				return SingleUserAuth2.getStData(context, realmid, forcefetch,
						callback, loginOption);
			} else {
				if (callback == null) {
					return SingleUserAuth.getAuthData(context, realmid,
							forcefetch);
				}
				SingleUserAuth.authenticate(context, realmid, callback,
						forcefetch, loginOption);
			}
		}
		return null;
	}

	public void openSettings(Context context, String realmid) {
		AnalyticsHelper.initTracker(context);
		String appName = null;

			try {
				PackageInfo pi = context.getPackageManager().getPackageInfo(
						context.getPackageName(), PackageManager.GET_SIGNATURES);
				appName = pi.applicationInfo.loadLabel(
						context.getPackageManager()).toString();
			} catch (NameNotFoundException e1) {
				e1.printStackTrace();
			}
		try {
			Intent intent = new Intent();	
			if (AccountHelper.isSystemAccountEnabled(context)) {
				intent.setClassName("com.lenovo.lsf",
						"com.lenovo.lsf.account.PsUserSettingActivity");
				String account  = getAccount(context);
				if(!TextUtils.isEmpty(account)){
					intent.putExtra("account", new Account(
							account,
							"com.lenovo.lsf.account"));
				}
			} else {
				intent.setClass(context, PsUserSettingActivity.class);
				intent.putExtra("account",
						SingleUserAuth.getUsername(context));
			}
			intent.putExtra("appName", appName);
			intent.putExtra("rid", realmid);
			intent.putExtra("source",
					DeviceInfo.getSourceInfo(context));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	public void setStatusListener(AuthReadyListener listener) {
		this.statusListener = listener;
	}

	public void notifyStatusChanged(Context context) {
		if (statusListener != null) {
			statusListener.onReady();
		}
	}

	public void cancelOneKey() {
		if (oneKeyLogin != null) {
			oneKeyLogin.cancel();
			oneKeyLogin = null;
		}
	}

	public void setOneKeyLogin(OneKeyLogin onekey) {
		this.oneKeyLogin = onekey;
	}

	void startIntent(Context context, Intent intent) {
		AnalyticsHelper.initTracker(context);
		context.startActivity(intent);
	}

	public static class LogoutReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("android.intent.action.LENOVOUSER_STATUS"
					.equals(intent.getAction())) {
				AnalyticsHelper.initTracker(context);
				int status;
				try {
					status = Integer.parseInt(intent.getStringExtra("status"));
				} catch (NumberFormatException e) {
					return;
				}
				Logger.info(
						"UserAuthManager",
						status
						+ "--state");
				if (status == 1) {
					UserAuthManager.getInstance()
					.notifyStatusChanged(context);
				}
			}
		}
	}

	private UserAuthManager() {
	}
}
