/*
 * Obtains service tickets for the stored account when the system account store is not used, and
 * starts a login when no account is stored. getUsername reads the first stored name, and
 * getLoginState, getUserId and the ticket methods build on it. fetchAuthData and authenticate ask
 * NormalSingleUserAuthHelper for a ticket and sort the reply into a ticket or a USS error code,
 * which they record in ErrorManager. startLogin chooses between the one-key flow, SingleUserAuth2
 * and PsLoginActivity, and results reach the callback directly, through deliverResult or through
 * AuthHandler. handleOwnLogin is set by startLogin and read later by AuthHandler.handleError, so
 * it carries over between calls.
 */
package com.lenovo.lsf.lenovoid.userauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lsf.lenovoid.AuthResultCallback;
import com.lenovo.lsf.lenovoid.analytics.AnalyticsHelper;
import com.lenovo.lsf.lenovoid.accountstore.AccountStore;
import com.lenovo.lsf.lenovoid.userauth.login.OneKeyLogin;
import com.lenovo.lsf.lenovoid.util.AccountHelper;
import com.lenovo.lsf.lenovoid.util.AppUtils;
import com.lenovo.lsf.lenovoid.util.DeviceInfo;
import com.lenovo.lsf.lenovoid.util.ErrorManager;
import com.lenovo.lsf.lenovoid.util.Logger;
import com.lenovo.lsf.lenovoid.util.ResourceLookup;
import com.lenovo.lsf.lenovoid.util.TelephonyUtils;
import com.lenovo.lsf.lenovoid.ui.PsLoginActivity;

public class SingleUserAuth {
	/**
	 * When true, a failed one-key login is reported to the callback instead of falling back to a
	 * login screen; it keeps the value set by the last startLogin that began a one-key attempt
	 * under the limit.
	 */
	private static boolean handleOwnLogin = false;
	/**
	 * Set from "auto_onekey_login_no_ui_sso" whenever one-key login is requested; at or past the
	 * attempt limit it makes startLogin end with an error message instead of showing a login
	 * screen.
	 */
	static boolean noUiSso = false;
	private static StringBuffer keyList = new StringBuffer();
	static {
		keyList.append(",");
		keyList.append("b4ff3646c0993ca9,");
		keyList.append("e4f148e188d80813,");
		keyList.append("e1d5ad8632c59795,");
		keyList.append("5b4ffe7e09263c1b,");
		keyList.append("451a38f5aaa9849d,");
		keyList.append("27c691d026db1115,");
		keyList.append("f262f444404ea056,");
		keyList.append("15b9a5bd4cf140de,");
		keyList.append("85a100f00ba73577,");
		keyList.append("e4896c7347b5ba53,");
		keyList.append("ebc7d883a5f3b396,");
		keyList.append("f8ea99ebb3b3602f,");
		keyList.append("29ccd8ca635b052f,");
	}
	/**
	 * Returns 1 when no account name is stored and 2 otherwise; it only checks for a stored name,
	 * not whether a ticket can be obtained.
	 */
	public static int getLoginState(Context context) {
		int status;
		if (getUsername(context) == null) {
			status = 1;
		} else {
			status = 2;
		}
		return status;
	}

	/**
	 * Only the first of the names AccountStore returns counts; a null or empty array gives null,
	 * which every other method here treats as signed out.
	 */
	public static String getUsername(Context context) {
		String[] username = AccountStore.getInstance().getAccountNames(context);
		if (username != null && username.length > 0) {
			return username[0];
		}
		return null;
	}

	/**
	 * Looks up the "Userid" field of the current account; null when no account is stored.
	 */
	public static String getUserId(Context context) {
		String username = getUsername(context);
		if (username == null) {
			return null;
		} else {
			return AccountStore.getInstance().getUserInfo(context, "Userid", username);
		}
	}

	/**
	 * Synchronous ticket fetch for the current account, used when the caller gives no callback;
	 * the user id goes to the analytics tracker whether or not a ticket came back.
	 */
	public static String getAuthData(Context context, String rid,
			boolean flag) {
		String username = getUsername(context);
		String st = fetchAuthData(context, rid, username, null, flag, null, null);
		String id = getUserId(context);
		if (id != null) {
			AnalyticsTracker.getInstance().setUserId(id);
		}
		return st;
	}

	/**
	 * Returns a ticket, an untouched USS code, or null. A reply starting with "USS" is an error:
	 * "USS-0195" and codes beginning "USS-0701" are returned as they are, any other code is
	 * recorded and null returned. A ticket clears the recorded error by loading an empty code.
	 */
	public static String fetchAuthData(Context context, String rid, String userName, String appName, boolean flag, String packagename, String key) {

		String stData;
		if (userName == null) {
			stData = null;
		} else {
			// flag selects the force-refresh variant of the helper call.
			if (flag) {
				stData = NormalSingleUserAuthHelper.getAppTicketForceRefresh(context, rid, userName, appName, packagename, key);
			} else {
				stData = NormalSingleUserAuthHelper.getAppTicket(context, rid, userName, appName, packagename, key);
			}
			if (stData == null) {
				stData = null;
			} else if (stData.substring(0, 3).equalsIgnoreCase("USS")) {
				if (stData.equalsIgnoreCase("USS-0195")
						|| stData.startsWith("USS-0701")) {

				} else {
					// Drops the first five characters, so "USS-0120" is recorded as "120".
					String errCode = stData.substring(5);
					ErrorManager.getInstance().loadErrorMessage(errCode,
							context);
					stData = null;
				}
			} else {
				ErrorManager.getInstance().loadErrorMessage("", context);
			}
		}
		return stData;
	}

	/**
	 * Without a stored account, login starts at once on the calling thread. Otherwise a new thread
	 * fetches the ticket, through SingleUserAuth2 when system accounts are enabled, records any
	 * error and reports back.
	 */
	public static void authenticate(final Context context, final String rid,
			final AuthResultCallback callback, final boolean flag,
			final Bundle loginOption) {

		final String username = getUsername(context);
		if (username == null) {
			startLogin(context, rid, callback, loginOption);
		} else {
			new Thread() {
				public void run() {
					String stData;
					String tempStData;
					boolean ret = false;
					if (AccountHelper.isSystemAccountEnabled(context)) {
						tempStData = SingleUserAuth2.getStData(context, rid,
								flag, null, null);	
					} else {
						if (flag) {
							tempStData = NormalSingleUserAuthHelper
									.getAppTicketForceRefresh(context, rid,
											username, null, null, null);
						} else {
							tempStData = NormalSingleUserAuthHelper
									.getAppTicket(context, rid, username, null,
											null, null);
						}
					}						
					// A null reply becomes "USS-0x0000", so the USS branch below reports a failure
					// and records "0x0000" as the code.
					if(tempStData == null) {
						stData = "USS-0x0000"; 
					} else {
						stData = tempStData;
					}
					if (stData.substring(0, 3).equalsIgnoreCase("USS")) {
						// Unlike fetchAuthData, only "USS-0195" skips the error store here; codes
						// beginning "USS-0701" are recorded too. Every USS reply leaves ret false.
						if (!stData.equalsIgnoreCase("USS-0195")) {
							String errCode = stData.substring(5);
							ErrorManager.getInstance().loadErrorMessage(
									errCode, context);
						}
					} else {
						ret = true;
						ErrorManager.getInstance().loadErrorMessage("", context);
						String id = getUserId(context);
						if (id != null) {
							AnalyticsTracker.getInstance().setUserId(id);
						}
					}
					// ret is assigned twice, so the Runnable needs this final copy.
					final boolean fret = ret;
					// With an Activity the result is posted to its UI thread, and only this path
					// turns "USS-0120" into a new login; any other context is called back on this
					// worker thread.
					if (context instanceof Activity) {
						try {
							Activity activity = (Activity) context;
							activity.runOnUiThread(new Runnable() {
								public void run() {
									if("USS-0120".equalsIgnoreCase(stData)){
										startLogin(context, rid, callback, loginOption);
									}else{
										callback.onResult(fret, stData);	
									}
									
								}
							});
						} catch (Exception e) {
							Logger.debug("NormalSingleUserAuth", e.toString());
						}
					} else {
						callback.onResult(ret, stData);
					}
				}
			}.start();
		}
	}

	/**
	 * The background task exchanges the token via loginByToken; its reply is an account name or a
	 * USS code. On success the callback gets the auth token AccountStore holds for that account,
	 * not the name.
	 */
	public static void authenticateWithToken(final Context context, final String authTokenType, final String token, final AuthResultCallback onAuthenListener) {
		new AsyncTask<Void, Void, String>() {
			protected String doInBackground(Void... params) {
				return NormalSingleUserAuthHelper.loginByToken(context, authTokenType, token);	

			}

			// onPostExecute runs on the main thread; a USS reply is passed back unchanged as the
			// failure message.
			protected void onPostExecute(String result) {
				if (result.substring(0, 3).equalsIgnoreCase("USS")) {
					onAuthenListener.onResult(false, result);
				} else {
					Bundle extraData = new Bundle();
					extraData.putString("authAccount", result);
					String st = AccountStore.getInstance().getAuthToken(context, result, authTokenType, "authtoken");
					onAuthenListener.onResult(true, st);
				}
			}
		}.execute();
	}

	/**
	 * With "auto_onekey_login" set and a settings count below 40, it tries one-key login if the
	 * device has an IMEI and airplane mode is off. At 40 or more with no-UI SSO it ends with the
	 * over-limit message; otherwise control falls through to SingleUserAuth2 or PsLoginActivity.
	 * loginOption must not be null, and login supplies an empty Bundle when needed.
	 */
	private static void startLogin(final Context context, final String rid,
			final AuthResultCallback callback, final Bundle loginOption) {
		boolean onekeyLogin = loginOption.getBoolean(
				"auto_onekey_login", false);
		if (onekeyLogin) {
			noUiSso = loginOption.getBoolean(
					"auto_onekey_login_no_ui_sso", false);
			int times = AppUtils.getSettingsFlag(context);
			if (times < 40) {
				Logger.debug("NormalSingleUserAuth",
						"showLoginRegisterDialog onekey");
				handleOwnLogin = loginOption.getBoolean(
						"auto_onekey_login_handle_by_self", false);
				if (TelephonyUtils.hasImei(context) && !TelephonyUtils.isAirplaneModeOn(context)) {
					long timesOut = loginOption.getLong("auto_onekey_login_time_out");
					// Values outside 5 to 40 become 40; a missing value reads as 0 and so also
					// becomes 40.
					if (timesOut < 5 || timesOut > 40)
						timesOut = 40;
					startOneKeyLogin(context, rid, timesOut, callback);
					return;
				} else {
					// Without a usable SIM, a caller that handles its own login gets the
					// "sim_error" string; any other caller falls through to the normal login
					// below.
					if (handleOwnLogin) {
						deliverResult(context, callback, false, context.getResources().
								getString(ResourceLookup.getPrefixedResId(context, "string", "sim_error")));
						return;
					}
				}
			} else {
				if (noUiSso) {
					if (times >= 10) {
						deliverResult(
								context,
								callback,
								false,
								context.getResources().getString(
										ResourceLookup
												.getPrefixedResId(
														context,
														"string",
														"auto_oneKeyLogin_times_more_than_limit")));
						return;
					} else {
						deliverResult(
								context,
								callback,
								false,
								context.getResources().getString(
										ResourceLookup
												.getPrefixedResId(
														context,
														"string",
														"auto_oneKeyLogin_application_no_permissions")));
						return;
					}
				}
			}
		}
		if (AccountHelper.isSystemAccountEnabled(context)) {
			// The options passed to SingleUserAuth2 no longer ask for one-key login.
			loginOption.putBoolean("auto_onekey_login", false);
			AuthResultCallback listener = new AuthResultCallback() {
				public void onResult(boolean ret, String data) {
					deliverResult(context, callback, ret, data);
				}
			};
			SingleUserAuth2.getStData(context, rid, false, listener,
					loginOption);
		} else {
			// The callback reaches PsLoginActivity through a static setter, not the Intent; rid
			// and source are added to the caller's options, which become the activity's extras.
			PsLoginActivity.setCallback(callback);
			Intent intent = new Intent(context, PsLoginActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			loginOption.putString("rid", rid);
			loginOption.putString("source",
					DeviceInfo.getSourceInfo(context));
			intent.putExtras(loginOption);
			context.startActivity(intent);
		}
	}

	/**
	 * Cancels any one-key login still held by UserAuthManager, then starts a new one that reports
	 * to an AuthHandler and is registered, so a later call can cancel it. The timeout is clamped
	 * again, so direct callers also get 5 to 40.
	 */
	private static void startOneKeyLogin(Context context, String rid,
			long timelimit, AuthResultCallback callback) {
		UserAuthManager.getInstance().cancelOneKey();
		AnalyticsHelper.trackAction("lenovoid_login",
				"clk_login_auto_onekey_native");
		AuthHandler myHandler = new AuthHandler(context, callback, rid);
		long times = timelimit;
		if (times < 5 || times > 40) {
			times = 40;
		}

		// The fingerprint of the first signing certificate, or null when it cannot be read, goes
		// to OneKeyLogin together with the package name.
		String key = getSignatureKey(context);
		String packagename = context.getPackageName();
		OneKeyLogin onekey = new OneKeyLogin(context, myHandler, null, null,
				times, rid, "native", packagename, key);

		onekey.start(true);
		UserAuthManager.getInstance().setOneKeyLogin(onekey);
	}

	/**
	 * Skips a null callback and swallows any exception the callback throws, so a failing listener
	 * does not break AuthHandler's message handling.
	 */
	private static void invokeCallback(AuthResultCallback callback,
			boolean ret, String data) {
		try {
			if (callback != null) {
				callback.onResult(ret, data);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Reads only signatures[0]; any failure on the way yields null.
	 */
	private static String getSignatureKey(Context context) {
		String key = null;
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(
					context.getPackageName(), PackageManager.GET_SIGNATURES);
			key = com.lenovo.lsf.lenovoid.util.AppUtils
					.getCertificateFingerprint(pi.signatures[0].toByteArray());
		} catch (Exception e) {
		}
		return key;
	}

	/**
	 * Posts to the UI thread when given an Activity; any other context is called back on the
	 * current thread.
	 */
	private static void deliverResult(final Context context, final AuthResultCallback callback, final boolean ret, final String data) {
		if (context instanceof Activity) {
			Activity act = (Activity) context;
			act.runOnUiThread(new Runnable() {
				public void run() {
					callback.onResult(ret, data);
				}
			});
		} else {
			callback.onResult(ret, data);
		}
	}

	/**
	 * Receives one-key login messages. 2000 carries a LoginResult whose service ticket is reported
	 * as success; 2001 and 2006 carry an error string, 2003 uses the "register_time_out" string,
	 * and these go through handleError. 2005 and 2007 only record analytics.
	 */
	private static class AuthHandler extends Handler {
		private Context context = null;
		private AuthResultCallback callback;
		private String realmId;

		public AuthHandler(Context context, AuthResultCallback callback,
				String realmID) {
			// Bound to the main looper, so handleMessage runs on the UI thread whichever thread
			// sends the messages.
			super(context.getMainLooper());
			this.context = context;
			this.callback = callback;
			this.realmId = realmID;
		}

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2000:

				OneKeyLogin.LoginResult loginResult = (OneKeyLogin.LoginResult) msg.obj;
				String st = loginResult.serviceTicket;
				invokeCallback(callback, true, st);

				break;
			case 2001:
				String errorMsg = (String) msg.obj;
				String error = errorMsg;
				// A USS message loses its first five characters and is recorded, and that
				// shortened code is what handleError passes on; other text passes unchanged.
				if (errorMsg != null) {
					if (errorMsg.substring(0, 3).equalsIgnoreCase("USS")) {
						error = errorMsg.substring(5);
						ErrorManager.getInstance()
						.loadErrorMessage(error, context);
					}
				}
				handleError(error);
				break;
			case 2003:
				AnalyticsHelper
				.trackAction(
						"lenovoid_login",
						"clk_login_auto_onekey_query_sms_timeout_native");
				String error2 = context
						.getResources()
						.getString(
								ResourceLookup
								.getPrefixedResId(context,
										"string", "register_time_out"));
				handleError(error2);
				break;
			case 2005:
				AnalyticsHelper
				.trackAction(
						"lenovoid_login",
						"clk_login_auto_onekey_native_r_s");
				break;
			case 2006:
				String errorMsg1 = (String) msg.obj;
				AnalyticsHelper
				.trackMessage(
						"lenovoid_login",
						"clk_login_auto_onekey_native_r_f",
						errorMsg1);
				String error1 = errorMsg1;
				if (errorMsg1 != null) {
					if (errorMsg1.substring(0, 3).equalsIgnoreCase("USS")) {
						error1 = errorMsg1.substring(5);
						ErrorManager.getInstance().loadErrorMessage(
								error1, context);
					}
				}
				handleError(error1);
				break;
			case 2007:
				AnalyticsHelper
				.trackAction(
						"lenovoid_signup",
						"clk_signup_onkey_native_r_s");
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}

		// Falls back to the regular login flow unless the caller handles the failure itself
		private void handleError(String error) {
			// handleOwnLogin is the static flag from the last startLogin call, not state of this
			// handler.
			if (handleOwnLogin) {
				invokeCallback(callback, false, error);
			} else {
				if (AccountHelper.isSystemAccountEnabled(context)) {
					AuthResultCallback listener = new AuthResultCallback() {
						public void onResult(boolean ret, String data) {
							deliverResult(context, callback, ret, data);
						}
					};
					SingleUserAuth2.getStData(context, realmId, false,
							listener, null);
				} else {
					PsLoginActivity.setCallback(callback);
					Intent intent = new Intent(context, PsLoginActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// A fresh Bundle, so none of the caller's original login options, such as rid,
					// reach this fallback screen.
					Bundle bundle = new Bundle();
					bundle.putBoolean("autonLoginTimeout", true);
					bundle.putString("source",
							DeviceInfo.getSourceInfo(context));
					intent.putExtras(bundle);
					context.startActivity(intent);
				}
			}
		}
	}

}
