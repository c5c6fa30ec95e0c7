/*
 * Signs a user in to the account server, keeps the returned TGT state per user, and issues per-app
 * service tickets from that TGT. The password, verify-code, token and third-party bind paths each
 * call LenovoIdServerApi, split a colon-separated reply into TGT, TTL, user id and username, then
 * hand it to saveAccount and saveLoginState, which write AccountStore and, inside the own package,
 * AccountManager user data. getAppTicket and getAppTicketForceRefresh may refresh the TGT through
 * refreshTgtData before fetchAppTicket asks for a ticket. The static flags busy, regetting and
 * waitingForResult are shared by all callers; while logout runs, busy makes ticket and refresh
 * requests return USS-0202.
 */
package com.lenovo.lsf.lenovoid.userauth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.Time;

import com.lenovo.lsf.lenovoid.AuthResultCallback;
import com.lenovo.lsf.lenovoid.accountstore.AccountStore;
import com.lenovo.lsf.lenovoid.bind.AppCredentials;
import com.lenovo.lsf.lenovoid.bind.LenovoIdServerApi;
import com.lenovo.lsf.lenovoid.bind.LoginInfo;
import com.lenovo.lsf.lenovoid.bind.RequestSender;
import com.lenovo.lsf.lenovoid.bind.UserInfo;
import com.lenovo.lsf.lenovoid.util.AccountHelper;
import com.lenovo.lsf.lenovoid.util.DeviceInfo;
import com.lenovo.lsf.lenovoid.util.Logger;
import com.lenovo.lsf.lenovoid.util.AppUtils;
import com.lenovo.lsf.lenovoid.ui.WebViewActivity;

public class NormalSingleUserAuthHelper {
	/**
	 * Push-setting provider table whose rows for a sid are deleted by deleteSidData when login
	 * data is cleared.
	 */
	private static final Uri userDataUri = Uri.parse("content://com.android.provider.pushsetting/userdata");

    /**
     * Set by logout and cleared by clearLoginData or the AccountManager removal callback; while
     * true, ticket and TGT refresh requests return USS-0202 and a USS-0120 refresh reply does not
     * trigger another logout.
     */
    public static boolean busy = false;
	
	// getting new tgt is a slow op, allow just one request.
	private static boolean regetting = false;

	/**
	 * Volatile because the web page callback writes these on another thread while fetchAppTicket
	 * polls them in a loop.
	 */
	private static volatile boolean waitingForResult = true;
	private static volatile String permissionResult = null;
	
	
	/**
	 * Serialized by the class lock, and always passes true for dyp to login, so the account is
	 * saved and LoginTime is recorded.
	 */
	public static synchronized LoginInfo loginAndAddAccount(Context context,
			String username, String password, boolean dyp, boolean onekey, String rid) {
		return login(context, username, password, true, onekey, rid);
	}
	
	
    @SuppressWarnings("unused")
	public static LoginInfo login(final Context context, String username,
            String password, boolean dyp, boolean onekey,String rid) {

        LoginInfo result = new LoginInfo();
        result.valid = true;

        // Empty input is rejected locally with USS-0103 for the username and USS-0101 for the
        // password, before any server call.
        if (username == null || username.isEmpty()) {
            result.setResultData("USS-0103");
            return result;
        }
        if (password == null || password.isEmpty()){
            result.setResultData("USS-0101");
            return result;
        }
        String res = LenovoIdServerApi.getTgtData(context, username, password,
				onekey);
        // A reply whose first three characters are USS is a server error code and is returned
        // unchanged; otherwise it is tgt:ttl:userid:username.
        if (res.substring(0, 3).equalsIgnoreCase("USS")) {
            result.setResultData(res);
        } else {
            String[] values = res.split(":");
			if (values[0] == null || values[1] == null || values[2] == null) {
				result.setResultData("USS-0200");
				return result;
			}

			String loginUserame = values[3];
			if (loginUserame == null) {
				loginUserame = username;
			}		
            // dyp decides whether the account is also registered through saveAccount;
            // saveLoginState also uses it to decide whether LoginTime is written.
            if (dyp) {
				saveAccount(context,rid,values[2], loginUserame, password, values[0], values[1]);
			}
			saveLoginState(context, loginUserame, values[0], values[1],
					values[2], dyp);
            // On success resultData carries the TGT, and valid is cleared to mark that the result
            // holds data rather than an error.
            result.setResultData(values[0]);
            result.setUsername(loginUserame); 
            result.valid = false;
			
            // Removes stored user data under the name the caller typed, which can differ from the
            // name the server returned.
            AccountStore.getInstance().removeUserData(context, username);
        }
        return result;
    }

	public static LoginInfo loginByVerifyCode(Context context, String username, String verifycode, String areacode,
			String reaLocation) {
		LoginInfo result = new LoginInfo();
		result.valid = true;

		if (TextUtils.isEmpty(username)) {
			result.setResultData("USS-0103");
			return result;
		}
		
		if (TextUtils.isEmpty(verifycode)) {
            result.setResultData("USS-0101");
            return result;
        }
		
        // Success replies use the same tgt:ttl:userid:username layout as the password login.
        String res = LenovoIdServerApi.regLogin(context, username, verifycode, areacode,reaLocation);
        if (AppUtils.isUssCode(res)) {
        	result.setResultData(res);
		} else {
			String[] values = res.split(":");
			if (values[0] == null || values[1] == null || values[2] == null) {
				result.setResultData("USS-0200");
				return result;
			}
			String loginUserame = values[3];
			if (loginUserame == null) {
				loginUserame = username;
			}
            // Fixed to true, so a verify-code login always saves the account, with the verify code
            // passed where a password would go and an empty rid.
            boolean dyp = true;
			if (dyp) {
				saveAccount(context, "", values[2], loginUserame, verifycode, values[0], values[1]);
			}
			saveLoginState(context, loginUserame, values[0], values[1], values[2], dyp);
			result.setResultData(values[0]);
			result.setUsername(loginUserame);
			result.valid = false;
		}
        return result;
	}
	
    /**
     * Records the user as logged in: AccountStore gets the user id, name, logon flag, TGT, its TTL
     * and the issue time in seconds, plus LoginTime in milliseconds when dyp is set.
     */
    public static void saveLoginState(Context context, String username,
			String tgt, String ttl, String userid, boolean dyp) {
		AccountStore.getInstance().addAccount(context, username);
		AccountStore.getInstance().saveAccountInfo(context, "Userid", userid, username);
        AccountStore.getInstance().saveAccountInfo(context,"UserName",username, username);
        AccountStore.getInstance().saveAccountInfo(context,"IsLogon","1", username);
		AccountStore.getInstance().saveAccountInfo(context, "TgtData", tgt, username);
		AccountStore.getInstance().saveAccountInfo(context, "TgtDatattl", ttl, username);
		AccountStore.getInstance().saveAccountInfo(context, "TgtDatatime",
				String.valueOf(nowSeconds()), username);
		if (dyp) {
			AccountStore.getInstance().saveAccountInfo(context, "LoginTime",
					String.valueOf(System.currentTimeMillis()), username);
		}

		// Sets a global system setting so other apps can see that some user is signed in; logout
		// code here never resets it.
		Settings.System.putInt(context.getContentResolver(),
				"lenovoid_has_login", 1);

		// also save in account manager
		if (AppUtils.isSelfPackage(context)) {
			Account account = UserAuthHelper.getAccountByName(context,
					username);
			AccountStore.getInstance().saveUserData(context, "LenovoUser",
					"Userid", userid, account);
            AccountStore.getInstance().saveUserData(context,"LenovoUser","UserName",username, account);
            AccountStore.getInstance().saveUserData(context,"LenovoUser","IsLogon","1", account);
			AccountStore.getInstance().saveUserData(context, "LenovoUser",
					"TgtData", tgt, account);
			AccountStore.getInstance().saveUserData(context, "LenovoUser",
					"TgtDatattl", ttl, account);
			AccountStore.getInstance().saveUserData(context, "LenovoUser",
					"TgtDatatime", String.valueOf(nowSeconds()), account);
			AccountStore.getInstance().saveUserData(context, "LenovoUser",
					"LoginTime",
					String.valueOf(System.currentTimeMillis()), account);

			Logger.info("NormalSingleUserAuthHelper", " login broadcast");
			sendStatusBroadcast(context, 2);
		}
    }

	/**
	 * Exchanges an app token for a login and returns the username, or a USS code on failure; the
	 * username comes from the fourth reply field, and no password is stored.
	 */
	public static String loginByToken(Context context, String appName,
			String token) {
		String res = LenovoIdServerApi.addAccountByToken(context, appName, token);
        if (res.substring(0, 3).equalsIgnoreCase("USS")) {
            return res;
        }
        String[] value = res.split(":");
        if (value[0] == null || value[1] == null || value[2] == null || value[3] == null) {
			return "USS-0200";
		}
        String tgt = value[0];
        String username = value[3];
		saveAccount(context,appName,value[2], username, null, tgt, value[1]);
        
        saveLoginState(context, username, tgt,
				value[1], value[2], true);
    	       
		// Asks for a service ticket for appName right after login; the returned value is not used
		// here.
		LenovoIdServerApi.getStData(context, appName, username);
        
        return username;
    }

    /**
     * Binds a third-party OAuth login to an account and returns "tgt:name" on success, or a USS
     * code on failure.
     */
    public static String bindThirdPartyAccount(Context context,
			String username, String password, String appName, String accessToken,
			String refreshToken, String oauthVersion, String oauthType,
			String oauthInfoUrl, boolean dyp, int isForce) {

		String name = "";
        // check parameters
        if (username == null || username.isEmpty()) {
            return "USS-0103";
        }
		
		String res = LenovoIdServerApi.bindThirdPartyAccount(context, username,
				password, appName, accessToken, refreshToken, oauthVersion,
				oauthType, oauthInfoUrl, dyp, isForce);
		
		if (!AppUtils.isUssCode(res)) {
            // parse data
            String[] value = res.split(":");
            // Needs at least four fields; a shorter reply is reported as USS-0200.
            if (value != null && value.length > 3) {
                if (value[0] == null || value[1] == null || value[2] == null
						|| value[3] == null) {
					name = "USS-0200";
				} else {
					// Picks the display name in order: the name from a user-info lookup with the
					// new TGT, else the fourth reply field, else the username argument. For
					// example, a lookup error with field four "bob" gives "bob".
					UserInfo ui = LenovoIdServerApi.getUserInfoByTgt(context, username,
							value[0]);
					String tempname = null;
					if (ui != null && ui.getError() == null) {
						tempname = ui.getUserName();
					}
					
					name = value[3];
					if (!TextUtils.isEmpty(tempname)) {
						name = tempname;
					}
					if (TextUtils.isEmpty(name)) {
						name = username;
					}
					
					saveAccount(context, null, value[2], name, null, value[0],
							value[1]);
					saveLoginState(context, name, value[0], value[1], value[2],
							true);
					
					Logger.info("NormalSingleUserAuthHelper", "bindingThirdPartyAccount name = " + name);
					// Prefixes the TGT so the caller receives both values in one string, such as
					// "T123:bob".
					name = value[0] + ":" + name;
				}
            } else {
            	name = "USS-0200";
			}
        } else {
			name = res;
		}
        return name;
    }
	

    /**
     * Returns true while the stored TGT is younger than half its TTL, and false otherwise; callers
     * refresh only on false. Example: issued at 1000 s with TTL 600 gives 1300, so at 1200 it
     * returns true and at 1400 false.
     */
    private static boolean needsTgtRefresh(Context ctx, String username) {
        String oldtgt = AccountStore.getInstance().getUserInfo(ctx,
    			"TgtData", username);
        Logger.debug("NormalSingleUserAuthHelper", "regetTgtData(): cache oldtgt === " + oldtgt);
        boolean needsRefresh = false;
        // No stored TGT, or a missing or non-numeric time or TTL (which throws
        // NumberFormatException), leaves the result false, so callers attempt a refresh.
        if (oldtgt != null) {
            try {
                String oldtime = AccountStore.getInstance().getUserInfo(ctx, "TgtDatatime", username);
                
                String oldttl = AccountStore.getInstance().getUserInfo(ctx, "TgtDatattl", username);
                long ttltime = Long.valueOf(oldtime) + Long.valueOf(oldttl)/2;
                
                long curtime = nowSeconds();
                needsRefresh = curtime < ttltime;
                
            } catch (NumberFormatException e) {
            }
        }
        return needsRefresh;
    }
    
    /**
     * Current wall-clock time in whole seconds since the epoch, the unit used for every stored
     * issue time here.
     */
    private static long nowSeconds() {
        Time t = new Time();
        t.setToNow();
        long curtime = t.toMillis(false) / 1000;
        return curtime;
    }

    /**
     * Fetches a new TGT for username and returns it, or a USS code. Refuses with USS-0202 when no
     * account is stored or a logout is in progress.
     */
    private static String refreshTgtData(
    		Context ctx, String username) {
        String[] names = AccountStore.getInstance().getAccountNames(
				ctx);
        if (names == null || names.length == 0 || busy) {
            return "USS-0202";
        }
        String res = LenovoIdServerApi.getNewTgtData(ctx, username);
        // Clears the single-refresh guard set by the callers once the server call returns,
        // whatever its outcome.
        if (regetting) {
            regetting = false;
        }
        if (res.substring(0, 3).equalsIgnoreCase("USS")) {
            // USS-0120 leads to a logout without prompt, unless a logout is already running.
            if (res.equalsIgnoreCase("USS-0120") && !busy) {                         
                logout(ctx, username, false);
            }
            return res;
        }

        String[] value = res.split(":");
        if (value[0] == null || value[1] == null || value[2] == null) {
			return "USS-0200";
		}
        String tgt = value[0];
        String ttl = value[1];
		// Overwrites the TGT, TTL and issue time so needsTgtRefresh measures from this refresh;
		// the user id is rewritten from the third field.
		AccountStore.getInstance().saveAccountInfo(ctx, "TgtData", tgt, username);
        AccountStore.getInstance().saveAccountInfo(ctx, "TgtDatattl", ttl, username);
        AccountStore.getInstance().saveAccountInfo(ctx, "TgtDatatime", String.valueOf(nowSeconds()), username);
        AccountStore.getInstance().saveAccountInfo(ctx, "Userid", value[2], username);
		// also save in account manager
		if (AppUtils.isSelfPackage(ctx)) {
			Account account = UserAuthHelper.getAccountByName(ctx,
					username);
			AccountStore.getInstance().saveUserData(ctx, "LenovoUser",
					"Userid", value[2], account);
			AccountStore.getInstance().saveUserData(ctx,"LenovoUser","UserName",username, account);
            AccountStore.getInstance().saveUserData(ctx,"LenovoUser","IsLogon","1", account);
			AccountStore.getInstance().saveUserData(ctx, "LenovoUser",
					"TgtData", tgt, account);
			AccountStore.getInstance().saveUserData(ctx, "LenovoUser",
					"TgtDatattl", ttl, account);
			AccountStore.getInstance().saveUserData(ctx, "LenovoUser",
					"TgtDatatime", String.valueOf(nowSeconds()), account);
			AccountStore.getInstance().saveUserData(ctx, "LenovoUser",
					"LoginTime",
					String.valueOf(System.currentTimeMillis()), account);        
		}
        
        return tgt; // success
    }
    
    /**
     * Returns the cached ticket for realm only while more than one hour of its TTL remains, else
     * null. Example: stored at 1000 s with TTL 7200 gives a cutoff of 4600, so at 4000 it is
     * returned and at 4700 it is not.
     */
    private static String getCachedAuthToken(Context ctx, String realm,
            String username) {
        String st = AccountStore.getInstance().getAuthToken(ctx, username,
				realm, "authtoken");
        
        // check ttl if exist
        if (st != null) {
            String time = AccountStore.getInstance().getAuthToken(ctx, username,
                            realm, "authtokenTime");
            String ttl = AccountStore.getInstance().getAuthToken(ctx, username,
    				realm, "authtokenTtl");
            if (time != null && ttl != null) {
                // Threshold as 1 hour ahead.                
                long ttltime = Long.valueOf(time) + Long.valueOf(ttl) - 3600;
                long curtime = nowSeconds();
                if (curtime < ttltime) {
                    return st;
                } else {
                    return null;
                }
            }
        }
        
        return null;
    }
    
    /**
     * Asks the server for a service ticket using the stored TGT, filling a null package with the
     * caller's own, a null key with the signing certificate fingerprint and a null appName with
     * the app label. A failed package lookup returns USS-998.
     */
    public static String fetchAppTicket(Context ctx,
            String realm, String username, String appName, String packageName, String key) {
    	if (packageName == null) {
    		packageName = ctx.getPackageName();
    	}
        PackageManager manager = ctx.getPackageManager();
        PackageInfo pInfo;
        try {
            pInfo = manager.getPackageInfo(packageName,
                    PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
            return "USS-998";
        } catch (Exception e) {
            e.printStackTrace();
            return "USS-998";
        }
    	
    	if (key == null && pInfo != null) {
    		byte[] cert = pInfo.signatures[0].toByteArray();
    		key = AppUtils.getCertificateFingerprint(cert);
    	}
    	if (appName == null && pInfo != null) {
    		appName =  pInfo.applicationInfo.loadLabel(
    				ctx.getPackageManager()).toString();
    	}

        String tgtData = AccountStore.getInstance().getUserInfo(ctx, "TgtData", username);

		String results = LenovoIdServerApi.getStCredentialByServer(ctx, realm, username, tgtData, packageName, key, appName);
        if (results.substring(0,3).equalsIgnoreCase("USS")){
			String permissionUrl = null;
			String lang = DeviceInfo.getLanguage(ctx);
			String appVersion = null;
			if (AppUtils.isSelfPackage(ctx)) {
				appVersion = DeviceInfo.getAppVersionName(ctx);
			} else {
				appVersion = DeviceInfo.getSdkVersion();
			}
			// USS-0701 means the user must grant permission; the part after '#' is the page URL,
			// extended with a query of TGT, realm, package, name, key, language and version.
			if( results.startsWith("USS-0701")){
				String[] resulttemp = results.split("#");
				if(resulttemp.length > 1){
					permissionUrl = resulttemp[1];				
				}
				String[] params = { 
						"ticket", tgtData, "realm", realm, "style", "1", "app_pkg", packageName, "app_name", appName,
						"sign", key, "lang", lang, "lsf_version", appVersion };

				permissionUrl = permissionUrl + "?" + RequestSender.buildQuery(params);

				// The own package returns "USS-0701" plus the URL so its UI can show the page;
				// other callers open WebViewActivity and block until it reports.
				if(AppUtils.isSelfPackage(ctx)) {
					return "USS-0701" + permissionUrl;
				} else {
					waitingForResult = true;
					AuthResultCallback listener = new AuthResultCallback() {

						@Override
						public void onResult(boolean success, String result) {
							permissionResult = result;
							waitingForResult = false;
						}
					};
					openWebView(ctx, permissionUrl, listener);
					// wait until the web page reports its result
					while (waitingForResult) {
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					// If the page reported nothing, the original USS-0701 reply is returned.
					if (permissionResult != null) {
						results = permissionResult;
					}
				}
			}
			else if(results.equalsIgnoreCase("USS-0120")){
				logout(ctx, username, false);
			}
        }
        return results;
    }  
    
    /**
     * Returns a service ticket for realm, using an unexpired cached one first and otherwise a
     * fresh one from fetchAppTicket, or a USS code.
     */
    public static String getAppTicket(Context ctx, String realm, String username, String appName, String packageName, String key) {
        // Drops any result left by an earlier permission page so it cannot be taken as this call's
        // answer.
        permissionResult = null;
        String[] names = AccountStore.getInstance().getAccountNames(ctx);
        if (names == null || names.length == 0 || busy) {
            return "USS-0202";
        }
        
        // check cache first
        String st = getCachedAuthToken(ctx, realm, username);
        if (st != null) {
            return st; // use cached
        }
		
        // not cached, refresh tgtData if needed
        if (!needsTgtRefresh(ctx, username) && !regetting) {
            regetting = true;
            refreshTgtData(ctx, username);
        }
		
        String retData = fetchAppTicket(ctx, realm, username, appName, packageName, key);
        if (AppUtils.isUssCode(retData)) {
        	st = retData; // failed
        } else {
        String[] value = retData.split(":");
        // Caches the ticket with its TTL and the current time, the three values getCachedAuthToken
        // later reads.
        AccountStore.getInstance().saveAuthToken(ctx, username, realm, value[0], value[1], String.valueOf(nowSeconds()));
        // A four-field reply also carries a renewed TGT and TTL, stored so the next refresh check
        // starts from now.
        if (value.length == 4) {
            // cache ReturnData tgt also
            AccountStore.getInstance().saveAccountInfo(ctx, "TgtData", value[2], username);
            AccountStore.getInstance().saveAccountInfo(ctx, "TgtDatattl", value[3], username);
            AccountStore.getInstance().saveAccountInfo(ctx, "TgtDatatime", String.valueOf(nowSeconds()), username);
        }
        st = value[0]; // success		
		}
        return st;
    }	
    
	/**
	 * The callback is registered on WebViewActivity before the launch is posted to the main
	 * thread; a non-Activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity.
	 */
	private static void openWebView(final Context ctx, final String url,
			final AuthResultCallback listener) {
		WebViewActivity.setCallBack(listener);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent();
				intent.setClass(ctx, WebViewActivity.class);
				if (!(ctx instanceof Activity)) {
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				intent.putExtra("url", url);
				ctx.startActivity(intent);
			}
		});
	}
    
    /**
     * Same as getAppTicket but skips the ticket cache, so the server is always asked and the cache
     * entry is overwritten on success.
     */
    public static String getAppTicketForceRefresh(Context ctx, String realm,
            String username, String appName, String packageName, String key) {    	
        permissionResult = null;
        String retData;
        String[] names = AccountStore.getInstance().getAccountNames(ctx);
        if (names == null || names.length == 0 || busy) {
            return "USS-0202";
        }
        
        // refresh tgtData if needed
        if (!needsTgtRefresh(ctx, username) && !regetting) {
            regetting = true;
            refreshTgtData(ctx, username);
        }
        retData = fetchAppTicket(ctx, realm, username, appName, packageName, key);
        if (AppUtils.isUssCode(retData)) {
            return retData; // failed
        }
        else{
        	  String[] value = retData.split(":");
              AccountStore.getInstance().saveAuthToken(ctx, username, realm, value[0], value[1], String.valueOf(nowSeconds()));
              if (value.length == 4) {
                  // cache ReturnData tgt also
                  AccountStore.getInstance().saveAccountInfo(ctx, "TgtData", value[2], username);
                  AccountStore.getInstance().saveAccountInfo(ctx, "TgtDatattl", value[3], username);
                  AccountStore.getInstance().saveAccountInfo(ctx, "TgtDatatime", String.valueOf(nowSeconds()), username);
          }
              retData = value[0];
        }
       
        return retData; // success
    }

	/**
	 * Serialized by the class lock. Sets busy first so ticket and refresh calls stop during the
	 * logout, and always returns 0.
	 */
	public static synchronized int logout(Context context, String userName,
			boolean prompt) {
        busy = true;
        // The TGT is read before clearLoginData removes the account, so the server logout call
        // still receives it.
        String tgt = AccountStore.getInstance().getUserInfo(context, "TgtData", userName);
        // clean local data
        clearLoginData(context, userName);

		String curAccountName = null;
		if (AppUtils.isSelfPackage(context)) {
			curAccountName = SingleUserAuth2.getAccountName(context);
		} else {
			curAccountName = SingleUserAuth.getUsername(context);
		}
		// Also clears the currently active account when it differs from the one named, so no
		// signed-in state is left behind.
		if (curAccountName != null && !curAccountName.equals(userName)) {
			clearLoginData(context, curAccountName);
		}
		
		Logger.info("NormalSingleUserAuthHelper", " logout case 1");
		// Server logout runs after local data is cleared, so local state is gone even if this call
		// fails.
		LenovoIdServerApi.logout(context, userName, tgt);

		if (AppUtils.isSelfPackage(context)) {
		    Logger.info("NormalSingleUserAuthHelper", " logout broadcast");
			sendStatusBroadcast(context, 1);

			// With prompt, cancels the SDK notification and sends a package-scoped broadcast
			// asking SDK activities to close.
			if (prompt) {
				((NotificationManager) context.getSystemService("notification")).cancel(12345678);
				
				// send closeActivity broadcast
				Intent intent = new Intent();
				String pkgName = context.getPackageName();
				if (pkgName != null) {
					intent.setPackage(pkgName);
				}
				intent.setAction("CLOSE_SDK_ALL_ACTIVITIES");
				context.sendBroadcast(intent);
			}
		}
		
		// Listeners are notified on the UI thread when an Activity is available; otherwise they
		// are called on the current thread.
		if (context instanceof Activity) {
			try {
				Activity ctx = (Activity) context;
				ctx.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						UserAuthManager.getInstance().notifyStatusChanged(context);
					}
				});
			} catch (Exception e) {
				Logger.info("NormalSingleUserAuthHelper", e.toString());
			}
		}else {
			UserAuthManager.getInstance().notifyStatusChanged(context);
		}
        return 0;
	}
	
	/**
	 * Broadcasts the login state as a string extra; status 2 is sent after login and 1 after
	 * logout.
	 */
	public static void sendStatusBroadcast(Context context, int status) {
		Intent intent = new Intent("android.intent.action.LENOVOUSER_STATUS");
		intent.putExtra("status", String.valueOf(status));
		context.sendBroadcast(intent);
	}
    
	/**
	 * Removes the user from AccountStore, removes the first AccountManager account of the SDK type
	 * whose name matches ignoring case, and deletes push data if a push component is installed,
	 * then clears busy.
	 */
	public static void clearLoginData(Context context, String userName) {
        AccountStore.getInstance().removeAccount(context, userName);
        
        if (AppUtils.isSelfPackage(context)) {
    		try {
                AccountManager amgr = AccountManager.get(context);
            Account[] accounts = amgr
                    .getAccountsByType("com.lenovo.lsf.account");

            // Only the first matching account is removed; removal itself is asynchronous.
            for (Account maccount : accounts) {
				if (maccount.name.equalsIgnoreCase(userName)) {
                	removeAccount(context, maccount);
					break;
				}
            }
    		} catch (Exception e) {
    			e.printStackTrace();
            }
        }
		
		// delete Push online data to ENGINE
		if (AppUtils.isPushEngineInstalled(context)
				|| AppUtils.isPushSettingInstalled(context)) {
			deleteSidData(context, "LenovoUser");
		}
		busy = false;
	}
	
    /**
     * Deletes the rows for sid from the push-setting provider and reports whether any row was
     * deleted; the caller ignores the result.
     */
    private static boolean deleteSidData(Context con, String sid){
        String selection = "(sid=\"" + sid + "\")";
        ContentResolver contentResolver = con.getContentResolver();

        int count = contentResolver.delete(userDataUri, selection, null);

        return (count > 0);
    }
    
    /**
     * Adds the account directly without authenticator UI; password may be null, as loginByToken
     * and the third-party bind pass null.
     */
    private static void addLocalAccount(Context context, String username,
            String passwd) {
        try {
            AccountManager mAccountManager = AccountManager.get(context);
            Account account = new Account(username,
                    "com.lenovo.lsf.account");
            mAccountManager.addAccountExplicitly(account, passwd, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Starts the AccountManager add-account flow with rid as the auth token type and the login
     * data as options; an Activity context lets the authenticator show its UI, while without one
     * and with no callback any returned intent is not acted on here.
     */
    @SuppressWarnings("deprecation")
	private static void startAccountLogin(Context context, String rid, String userId, String username, String password, 
               String tgtData, String tgtExpiredTime) {
		AccountManager mAccountManager = AccountManager.get(context);
		
		Bundle bundle = new Bundle();
		
		bundle.putString("source", DeviceInfo.getSourceInfo(context));
		bundle.putString("userId", userId);
		bundle.putString("username", username);
		bundle.putString("password", password);
		bundle.putString("tgtData", tgtData); 
		bundle.putString("tgtExpiredTime", tgtExpiredTime); 
		
		if(context instanceof Activity){
			mAccountManager.addAccount("com.lenovo.lsf.account", rid, null, bundle, (Activity)context, null, null);
		} else {
			mAccountManager.addAccount("com.lenovo.lsf.account", rid, null, bundle, null, null, null);
		}

	}

    /**
     * The own package creates the account directly; other apps go through the add-account flow
     * only when AccountHelper allows it, and otherwise nothing is saved here.
     */
    public static void saveAccount(Context context,String rid, String userId, String username,
            String password, String tgtData, String tgtExpiredTime) {
		if(AppUtils.isSelfPackage(context)) {
			addLocalAccount(context, username, password);
		} else if(AccountHelper.canAddAccount(context)) {
			startAccountLogin(context,rid, userId, username,
					password, tgtData, tgtExpiredTime);
		}
    }   

    /**
     * Removal is asynchronous; the callback logs the outcome and clears busy, which clearLoginData
     * has usually already done.
     */
    public static void removeAccount(final Context context, Account account) {
        try {
            AccountManager amgr = AccountManager.get(context);
            if (account != null) {
				amgr.removeAccount(account, new AccountManagerCallback<Boolean>() {
					@Override
					public void run(AccountManagerFuture<Boolean> amf) {
						try {
							Logger.debug("NormalSingleUserAuthHelper", " Logout AccountManagerCallback:" 
									+ String.valueOf(amf.getResult()));
							busy = false;
						} catch (Exception e) {
						}
					}
				}, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public static AppCredentials getThirdPartyInfo(Context ctx, String appName) {
    	return LenovoIdServerApi.getAppKey(ctx, appName);
    }    
}
