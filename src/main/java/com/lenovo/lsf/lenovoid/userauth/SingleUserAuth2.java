/*
 * Gets the first account of type com.lenovo.lsf.account and returns its status, its name, its user
 * id or a service token for a realm. getStData is the entry point for tokens: with no callback it
 * calls syncGetStData, which returns a cached token if it is still valid and otherwise blocks on
 * AccountManager.getAuthToken, and then resolves the user id for analytics. With a callback it
 * calls getStDataAsync, which asks AccountManager on a new thread, and parseBundleResult turns the
 * returned bundle into an error code for ErrorManager and a result for the callback. getUserId
 * tries three sources in turn, and each later one is used only when the earlier one gave an empty
 * id.
 */
package com.lenovo.lsf.lenovoid.userauth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lsf.lenovoid.AuthResultCallback;
import com.lenovo.lsf.lenovoid.bind.UserInfo;
import com.lenovo.lsf.lenovoid.accountstore.AccountStore;
import com.lenovo.lsf.lenovoid.util.AccountHelper;
import com.lenovo.lsf.lenovoid.util.DeviceInfo;
import com.lenovo.lsf.lenovoid.util.ErrorManager;
import com.lenovo.lsf.lenovoid.util.Logger;

import java.io.IOException;

public class SingleUserAuth2 {

	/**
	 * Returns the status of the current account.
	 * 
	 * @param appContext
	 *            the current Context (Activity or Application)
	 * @return 1 if there is no account, 2 if an account exists
	 */
	public static int getAccountStatus(Context appContext) {
		Account acc = UserAuthHelper.getFirstAccount(appContext,
				"com.lenovo.lsf.account");
		if (acc == null) {
			return 1;
		} else {
			return 2;
		}
	}

	/**
	 * Returns the name of the current account.
	 * 
	 * @param appContext
	 *            the current Context (Activity or Application)
	 * @return the account name for the account, return null if no account
	 */
	public static String getAccountName(Context appContext) {
		Account acc = UserAuthHelper.getFirstAccount(appContext,
				"com.lenovo.lsf.account");
		return acc == null ? null : acc.name;
	}

	public static String getUserId(Context context, String authToken,
			String authTokenType){
		String userId = null;

		// First source: the user id stored as AccountManager user data on the first account. Any
		// exception here is ignored so that the cached and server sources are still tried.
		Logger.debug("SSOSingleUserAuth", "getUserId  case 0");
		 try{
			Account acc = UserAuthHelper.getFirstAccount(context,
					"com.lenovo.lsf.account");
			if (acc == null) {
				return null;
			}

			AccountManager mAccountManager = AccountManager.get(context);
			userId = mAccountManager.getUserData(acc, "LenovoUser#Userid");
		 }catch (Exception e){}

		
        if(TextUtils.isEmpty(userId)){
        	Logger.debug("SSOSingleUserAuth", "getUserId  case 1");
        	// Second source: the id cached for this token, which getUserInfo writes after a
        	// successful server lookup.
        	AccountStore accountStore = AccountStore.getInstance();
			userId = accountStore.getUserId(context, authToken);
			
			
			if (TextUtils.isEmpty(userId)) {
				Logger.debug("SSOSingleUserAuth", "getUserId  case 2");
				// Last source: a server lookup. It returns null when the token or type is null, so
				// a failed token fetch ends with a null id.
				UserInfo info = UserAuthHelper.getUserInfo(context, authToken,
						authTokenType);
				
				Logger.debug("SSOSingleUserAuth", "info == " + info );
				if (info != null) {
					Logger.debug("SSOSingleUserAuth", "getUserId  case 3");
					userId = info.getUserId();
				}
			}
        }
		
		return userId;

	}

	/**
	 * Without a callback the token is fetched synchronously and returned;
	 * with a callback it is fetched in the background, the result goes to
	 * the callback and null is returned.
	 */
	public static String getStData(Context appContext, String realmId,
			boolean forceFetchFromSrv, AuthResultCallback callback,
			Bundle options) {
		if (callback == null) {
			
			// This blocks until AccountManager answers, so the caller must run it off the main
			// thread, or getResult throws and the method returns null.
			String st = syncGetStData(appContext, realmId, forceFetchFromSrv);
			// The realm id is used as the token type for the server lookup; a null token gives a
			// null id, and the tracker is then left unchanged.
			String usrId = getUserId(appContext, st, realmId);
			if(usrId != null){
				AnalyticsTracker.getInstance().setUserId(usrId);
			}

			
			return st;
		} else {
			// This always returns null; the token arrives later in the callback's second argument.
			return getStDataAsync(appContext, realmId, forceFetchFromSrv,
					callback, options);
		}
	}

	private static String syncGetStData(Context context, String realmid,
			final boolean forcefetch) {
		Logger.info("SSOSingleUserAuth", "syncGetStData" +  " realmid=" + realmid + ",flag=" + forcefetch);
		try {
			Account accounts = UserAuthHelper.getFirstAccount(context,
					"com.lenovo.lsf.account");

			if (accounts == null) {
				return null;
			}
			AccountStore accountStore = AccountStore.getInstance();
			// The token, the time it was stored and its TTL are read under separate keys for the
			// same account name and realm; isStValid needs all three.
			String st = accountStore.getAuthTokenInfo(context, accounts.name,
					realmid, "authtoken");

			String soldtime = accountStore.getAuthTokenInfo(context,
					accounts.name, realmid, "authtokenTime");

			String soldttl = accountStore.getAuthTokenInfo(context,
					accounts.name, realmid, "authtokenTtl");


			if(forcefetch){
				// A forced fetch deletes the cached token first, so neither the cache nor the
				// validity check can hand back the old value.
				accountStore.deleteAuthToken(context, st, true);
			}else{
				boolean isValid = UserAuthHelper.isStValid(st, soldttl, soldtime);
				if (isValid) {
					return st;
				}
			}

			Bundle options = new Bundle();
			String source = DeviceInfo.getSourceInfo(context);
			options.putString("source", source);
			options.putString("androidPackageName", context.getPackageName());
			
			String appName = AccountHelper.getInstance().getAppName();
			options.putString("androidApplicationName", appName);
			
			// This passes the force flag on to the authenticator so that it does not answer from
			// its own cache either.
			options.putBoolean("get_st_no_from_catche", forcefetch); 

			AccountManager mAccountManager = AccountManager.get(context);
			Bundle result = null;
			// Only an Activity can be given to getAuthToken so that the authenticator can start
			// its own UI from it; without one, the result may hold an intent instead.
			if (context instanceof Activity) {

				AccountManagerFuture<Bundle> future = mAccountManager
						.getAuthToken(accounts, realmid, options,
								(Activity) context, null, null);
				result = future.getResult();
			} else {

				AccountManagerFuture<Bundle> future = mAccountManager
						.getAuthToken(accounts, realmid, options, null, null,
								null);
				result = future.getResult();
			}
			if (result == null) {
				return null;
			}
			Intent intent = (Intent) result.getParcelable(AccountManager.KEY_INTENT);
			// The authenticator needs user interaction: the intent is started in a new task
			// because the context may not be an Activity. No token is returned, so execution falls
			// through to the final null.
			if (intent != null) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				UserAuthManager.getInstance().startIntent(context, intent);
			} else {
				String token = result
						.getString(AccountManager.KEY_AUTHTOKEN);
				Logger.debug("SSOSingleUserAuth", "HHHHHHHH st === " + (token == null ? "null" : "<hidden>"));
				// tokens starting with "USS" are error codes from the server
				if (null == token
						|| token.substring(0, 3).equalsIgnoreCase("USS")) {
					
					// USS-0195 is the one server code passed back to the caller as the return
					// value; every other error returns null after its message is loaded.
					if( "USS-0195".equalsIgnoreCase(result.getString("errorCode"))){
						return "USS-0195";
					}
					
					// This strips the first five characters, so "USS-0100" yields "100" as the key
					// for ErrorManager. A null token uses an empty key.
					String uss = (null == token) ? "" : token.substring(5);
					ErrorManager.getInstance().loadErrorMessage(uss, context);
					return null;
				} else {
					return token;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private static String getStDataAsync(final Context context, final String realmid,
			final boolean forceFetchFromSrv, final AuthResultCallback callback,
			final Bundle options) {

		// A separate thread is needed because invalidateStToken blocks on blockingGetAuthToken.
		Thread hanlerThread = new Thread() {
			@Override
			public void run() {
				try {
					if (forceFetchFromSrv == true) {
						// This invalidates the current token in AccountManager, so the request
						// below cannot be answered from its cache.
						UserAuthHelper.invalidateStToken(context, realmid);
						
					}
					options.putString("androidPackageName", 
							context.getPackageName());
					
					String appName = AccountHelper.getInstance().getAppName();
					options.putString("androidApplicationName", appName);
					
					String source = DeviceInfo.getSourceInfo(context);
					options.putString("source", source);
					
					options.putBoolean("get_st_no_from_catche",
							forceFetchFromSrv);

					if (context instanceof Activity) {
						
						// With no feature filter this uses the first matching account, or lets
						// AccountManager add one. The same options bundle serves as both the
						// add-account and the get-token options. The null handler makes the
						// callback run on the main thread.
						AccountManager.get(context).getAuthTokenByFeatures(
								"com.lenovo.lsf.account", realmid, null,
								(Activity) context, options, options,
								new AccountManagerCallback<Bundle>() {

									@Override
									public void run(
											AccountManagerFuture<Bundle> amf) {

										parseBundleResult(amf, callback, realmid, context);

									}
								}, null);
					} else {

						AccountManager.get(context).getAuthTokenByFeatures(
								"com.lenovo.lsf.account", realmid, null, null,
								options, options,
								new AccountManagerCallback<Bundle>() {

									@Override
									public void run(
											AccountManagerFuture<Bundle> amf) {

										parseBundleResult(amf, callback, realmid, context);

									}

								}, null);
					}

				} catch (Exception e) {
					// Any failure before the request is sent, such as a null options bundle, is
					// reported to the callback as failure with code 1000.
					callback.onResult(false, "1000");
					Logger.debug("SSOSingleUserAuth", e.toString());
				}
			}

		};
		hanlerThread.start();
		return null;
	}

	private static void parseBundleResult(final AccountManagerFuture<?> amf,
			final AuthResultCallback callback, final String realmid, Context context) {

		Logger.debug("SSOSingleUserAuth", "[sdk parseBuddleResult] ==AccountManagerCallback==");
		String errorCode = null;
		String errorMessage = null;
		boolean success = false;
		{
			try {
				// getResult does not block here because this is called from the AccountManager
				// callback, after the request has finished.
				Bundle result = (Bundle) amf.getResult();
				if (result == null) {
					throw new AuthenticatorException();
				}
				errorCode = result.getString("errorCode");
				if (errorCode != null && !"".equals(errorCode)) {
					Logger.debug("SSOSingleUserAuth", "[sdk onekey background] errorCode:********** " + errorCode);
					errorMessage = result.getString("errorMessage");
				} else {

					// on success the token itself is passed on as the result string
					String token = errorCode = result
							.getString(AccountManager.KEY_AUTHTOKEN);

					if (token != null) {
						success = true;
					} else {

						// A bundle with neither an error code nor a token counts as failure with
						// code 1000.
						errorCode = "1000";
					}
				}
			} catch (OperationCanceledException e) {
				Logger.info("SSOSingleUserAuth", "[sdk onekey background] android.accounts.OperationCanceledException");
				errorCode = "USS-0x0001";
				errorMessage = "OperationCanceledException";

			} catch (AuthenticatorException e) {
				Logger.info("SSOSingleUserAuth", "[sdk onekey background] AuthenticatorException:"+ e.getMessage());
				errorCode = "USS-0x0000";
				errorMessage = "AuthenticatorException";
			} catch (IOException e) {
				Logger.debug("SSOSingleUserAuth", "[sdk onekey background] AuthenticatorException:" + e.getMessage());
				errorCode = "1000";
				errorMessage = "IOException";
			}
		}
		ErrorManager.getInstance().setError(errorCode, errorMessage);
		// The null check protects direct calls; getStDataAsync always supplies a non-null
		// callback.
		if (callback != null) {
			callback.onResult(success, errorCode);
		}
	
	}

}
