/*
 * Serves as the entry point behind the public API calls and chooses on each call between
 * SingleUserAuth2 when system accounts are enabled and SingleUserAuth otherwise. init registers
 * LogoutReceiver once for the user status broadcast, and status 1 calls the listeners stored by
 * setStatusListener and setLogoutFinishListener. login routes a request to a token exchange, a
 * system-account fetch, or a synchronous or callback-based fetch, and the other ticket methods
 * wrap it. The manager also holds the current one-key login so a new one can cancel the old, and
 * opens account pages in a new task.
 */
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
import com.lenovo.lsf.lenovoid.AccountInfo;
import com.lenovo.lsf.lenovoid.AuthCompleteListener;
import com.lenovo.lsf.lenovoid.AuthReadyListener;
import com.lenovo.lsf.lenovoid.AuthResultCallback;
import com.lenovo.lsf.lenovoid.LOGIN_STATUS;
import com.lenovo.lsf.lenovoid.LenovoIDApi;
import com.lenovo.lsf.lenovoid.OnAuthenListener;
import com.lenovo.lsf.lenovoid.OnInitFinishListener;
import com.lenovo.lsf.lenovoid.OnLogoutFinishListener;
import com.lenovo.lsf.lenovoid.OnUkiInfoListener;
import com.lenovo.lsf.lenovoid.analytics.AnalyticsHelper;
import com.lenovo.lsf.lenovoid.userauth.login.OneKeyLogin;
import com.lenovo.lsf.lenovoid.bind.LenovoIdServerApi;
import com.lenovo.lsf.lenovoid.bind.UserInfo;
import com.lenovo.lsf.lenovoid.ui.ActivationbyMailActivity;
import com.lenovo.lsf.lenovoid.ui.ActivationbyPhoneActivity;
import com.lenovo.lsf.lenovoid.ui.MyselfInformationActivity;
import com.lenovo.lsf.lenovoid.ui.SetSafemailOrBindPhoneNumActivity;
import com.lenovo.lsf.lenovoid.util.AccountHelper;
import com.lenovo.lsf.lenovoid.util.AppUtils;
import com.lenovo.lsf.lenovoid.util.ErrorManager;
import com.lenovo.lsf.lenovoid.util.DeviceInfo;
import com.lenovo.lsf.lenovoid.util.Logger;

public class UserAuthManager {

	/**
	 * Created lazily in the synchronized getInstance; the constructor is private.
	 */
	private static UserAuthManager instance = null;
	private AuthReadyListener statusListener;
	private OnLogoutFinishListener logoutFinishListener;
	private OneKeyLogin oneKeyLogin = null;

	/**
	 * True between init and unInit, so repeated init calls register the receiver only once and
	 * unInit unregisters only after a registration.
	 */
	private volatile boolean initialized = false;
	private LogoutReceiver logoutReceiver = null;

	public static synchronized UserAuthManager getInstance() {
		if (instance == null)
			instance = new UserAuthManager();
		return instance;
	}

	/**
	 * Analytics start on every call but the receiver only on the first; inicallback, when given,
	 * runs synchronously on each call before init returns.
	 */
	public synchronized void init(Context context, String realmid,
			AuthCompleteListener inicallback) {
		AnalyticsHelper.initTracker(context);
		if (initialized == false) {
			initialized = true;
			AccountHelper.getInstance().init(context);
			logoutReceiver = new LogoutReceiver();
			IntentFilter filter = new IntentFilter(
					"android.intent.action.LENOVOUSER_STATUS");
			// Registered on the application context so it outlives the passed-in Activity; unInit
			// unregisters from the same context.
			Context context1 = context.getApplicationContext();
			context1.registerReceiver(logoutReceiver, filter);
		}
		if (inicallback != null) {
			inicallback.onComplete();
		}
	}

	/**
	 * A null or empty result means signed out, as getStatus and showPage treat it.
	 */
	public String getAccount(Context context) {
		AnalyticsHelper.initTracker(context);
		return AccountHelper.isSystemAccountEnabled(context) ? SingleUserAuth2
				.getAccountName(context) : SingleUserAuth
				.getUsername(context);
	}

	public String getUserId(Context context, String authToken,
			String authTokenType) {
		AnalyticsHelper.initTracker(context);
		return AccountHelper.isSystemAccountEnabled(context) ? SingleUserAuth2.getUserId(context,
				authToken, authTokenType) : SingleUserAuth.getUserId(context);
	}

	/**
	 * Returns a ticket only on synchronous paths: SingleUserAuth2's return value, or getAuthData
	 * when no callback is given and system accounts are off. The token and callback paths return
	 * null and report through the callback. A null loginOption becomes an empty Bundle, since
	 * startLogin reads and writes it.
	 */
	public String login(Context context, String realmid, boolean forcefetch,
			AuthResultCallback callback, Bundle loginOption) {
		AnalyticsHelper.initTracker(context);
		if (loginOption==null){
			loginOption = new Bundle();
		}
		String pref_authToken = loginOption.getString("authToken");
		// An "authToken" in the options takes precedence over every other path.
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

	/**
	 * If the package lookup fails, appName stays null and the page still opens. With system
	 * accounts the page is in another package and gets an Account object; otherwise the local
	 * settings activity gets the name string.
	 */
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

	/**
	 * Both listeners are called, the status listener first; either may be null.
	 */
	public void notifyStatusChanged(Context context) {
		if (statusListener != null) {
			statusListener.onReady();
		}
		if (logoutFinishListener != null) {
			logoutFinishListener.onLogoutFinish();
		}
	}

	// The calls of LenovoIDApi, on the paths above.

	public void init(Context context, final OnInitFinishListener listener) {
		// A null listener gives a null callback, which init skips.
		init(context, null, listener == null ? null : new AuthCompleteListener() {
			@Override
			public void onComplete() {
				listener.onInitFinish();
			}
		});
	}

	/**
	 * Unregistering a receiver that is not registered throws IllegalArgumentException; it is
	 * logged and the state is still reset, so init can register again.
	 */
	public synchronized void unInit(Context context) {
		if (initialized) {
			initialized = false;
			try {
				context.getApplicationContext().unregisterReceiver(logoutReceiver);
			} catch (IllegalArgumentException e) {
				Logger.debug("UserAuthManager", "unInit " + e);
			}
			logoutReceiver = null;
		}
	}

	/**
	 * ONLINE whenever an account name is stored, without checking for a ticket.
	 */
	public LOGIN_STATUS getStatus(Context context) {
		return TextUtils.isEmpty(getAccount(context)) ? LOGIN_STATUS.OFFLINE : LOGIN_STATUS.ONLINE;
	}

	public String getUserName(Context context) {
		return getAccount(context);
	}

	/** The region a new account registers in: the country of the SIM. */
	public String getRegistLocation(Context context, String errorstring, String registType) {
		return AppUtils.getSimCountryCode(context);
	}

	/** The MD5 (hex) of the service ticket for appkey; null without one. */
	public String getMD5AuthToken(Context context, String appkey) {
		// Synchronous login with no callback and no forced refresh; a null or USS reply yields
		// null. The 16 MD5 bytes are each written as two lowercase hex digits, giving 32
		// characters.
		String st = login(context, appkey, false, null, null);
		if (st == null || AppUtils.isUssCode(st)) {
			return null;
		}
		try {
			byte[] d = java.security.MessageDigest.getInstance("MD5").digest(st.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			return null;
		}
	}

	public String getStData(Context context, String appid, boolean isReAuthen,
			final OnAuthenListener listener, Bundle bundle) {
		// With a null listener, login takes a synchronous path and its ticket is returned here.
		AuthResultCallback callback = listener == null ? null : new AuthResultCallback() {
			@Override
			public void onResult(boolean result, String message) {
				listener.onFinished(result, message);
			}
		};
		return login(context, appid, isReAuthen, callback, bundle);
	}

	public void getStDataByQuickLogin(Context context, String appid, boolean isReAuthen,
			OnAuthenListener listener, Bundle bundle) {
		if (bundle == null) {
			bundle = new Bundle();
		}
		// Forces the one-key option on, writing into the caller's bundle when one is given.
		bundle.putBoolean(LenovoIDApi.PRE_AUTO_ONEKEY_LOGIN, true);
		getStData(context, appid, isReAuthen, listener, bundle);
	}

	/**
	 * Returns what ErrorManager last recorded from any ticket call, so the value may come from an
	 * earlier call.
	 */
	public String getLastError(Context context) {
		return ErrorManager.getInstance().getErrorCode();
	}

	public String getLastErrorString(Context context) {
		return ErrorManager.getInstance().getErrorMessage();
	}

	public void showAccountPage(Context context, String appid) {
		openSettings(context, appid);
	}

	public void setLogoutFinishListener(OnLogoutFinishListener listener) {
		this.logoutFinishListener = listener;
	}

	public String getDeviceId(Context context) {
		return DeviceInfo.getDeviceUuid(context);
	}

	/** The service's answer whether accountName exists, as its status code; "-1" when unreachable. */
	public String checkAccount(Context context, String accountName, String accountType,
			String appKey, String sign) {
		return String.valueOf(LenovoIdServerApi.isAccountExist(context, accountName));
	}

	/**
	 * The lookup uses the stored account name; a null reply sets the error message "USS-0202",
	 * which getUkiInfo checks.
	 */
	public AccountInfo getAccountInfo(Context context, String lenovoid, String authToken) {
		AccountInfo info = new AccountInfo();
		UserInfo user = LenovoIdServerApi.getUserInfoByTgt(context, getAccount(context), null);
		if (user == null) {
			info.setErrorMessage("USS-0202");
		} else {
			info.setUserId(user.getUserId());
			info.setUserName(user.getUserName());
		}
		return info;
	}

	public String showBindPage(Context context) {
		return showPage(context, SetSafemailOrBindPhoneNumActivity.class);
	}

	public String showActivePage(Context context) {
		String account = getAccount(context);
		// A name without "@" opens phone activation; an e-mail address opens mail activation, and
		// a null account also picks mail, where showPage then returns "USS-0202" without opening
		// anything.
		return showPage(context, account != null && !account.contains("@")
				? ActivationbyPhoneActivity.class : ActivationbyMailActivity.class);
	}

	public String showUkiInfoPage(Context context) {
		return showPage(context, MyselfInformationActivity.class);
	}

	/** Opens one page of the signed-in account; "USS-0202" when nobody is signed in. */
	private String showPage(Context context, Class<?> page) {
		String account = getAccount(context);
		if (TextUtils.isEmpty(account)) {
			return "USS-0202";
		}
		Intent intent = new Intent(context, page);
		intent.putExtra("current_account", account);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		return null;
	}

	/**
	 * The lookup runs on a new thread and the listener is called there, not on the UI thread; a
	 * failed lookup is passed as null.
	 */
	public void getUkiInfo(final Context context, final OnUkiInfoListener listener, String appkey) {
		new Thread() {
			@Override
			public void run() {
				AccountInfo info = getAccountInfo(context, null, null);
				listener.onUkiInfo(info.getErrorMessage() == null ? info : null);
			}
		}.start();
	}

	/**
	 * Does nothing when no one-key login is registered.
	 */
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
			// Only status 1 reaches the listeners; a missing or non-numeric "status" extra makes
			// parseInt throw, and the broadcast is then ignored.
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
