/*
 * Static helpers around AccountManager for accounts of type com.lenovo.lsf.account: finding the
 * first account or one by name, reading and writing account user data, invalidating a realm's
 * token and judging whether a cached token has expired. getUserInfo asks the server for a user's
 * details and stores the returned user id and location in AccountStore under the token.
 * SingleUserAuth2 later reads that user id back from the same cache.
 */
package com.lenovo.lsf.lenovoid.userauth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;
import android.text.format.Time;
import android.util.Log;

import com.lenovo.lsf.lenovoid.bind.LenovoIdServerApi;
import com.lenovo.lsf.lenovoid.bind.UserInfo;
import com.lenovo.lsf.lenovoid.accountstore.AccountStore;
import com.lenovo.lsf.lenovoid.util.Logger;

import java.io.IOException;

public class UserAuthHelper {

	private static StringBuffer tokenHashes;
	
	static{
		tokenHashes = new StringBuffer();

		tokenHashes.append(",");
		tokenHashes.append("b4ff3646c0993ca9,");
		tokenHashes.append("e4f148e188d80813,");
		tokenHashes.append("e1d5ad8632c59795,");
		tokenHashes.append("5b4ffe7e09263c1b,");
		tokenHashes.append("451a38f5aaa9849d,");
		tokenHashes.append("27c691d026db1115,");
		tokenHashes.append("f262f444404ea056,");
		tokenHashes.append("15b9a5bd4cf140de,");
		tokenHashes.append("85a100f00ba73577,");
		tokenHashes.append("e4896c7347b5ba53,");
		tokenHashes.append("ebc7d883a5f3b396,");
		tokenHashes.append("f8ea99ebb3b3602f,");
		tokenHashes.append("29ccd8ca635b052f,");
		tokenHashes.append("b939ece453c4b3cf,");
		tokenHashes.append("b1a80837f753e588,");
		tokenHashes.append("a32485776e33dbf1,");
		tokenHashes.append("9accc22c4883ea2a,");
	}

	public static void invalidateStToken(Context context, String realmid) {
		AccountManager mAccountManager = AccountManager.get(context);
		Account acc = getFirstAccount(context, "com.lenovo.lsf.account");
		if (acc != null) {
			try {
				// This fetches the token without prompting or notifying the user, only so that the
				// same string can be passed to invalidateAuthToken. A null token or any of the
				// three exceptions leaves AccountManager unchanged.
				String st = mAccountManager.blockingGetAuthToken(acc, realmid,
						false /* notifyAuthFailure */);
				if (st != null) {
					mAccountManager.invalidateAuthToken(
							"com.lenovo.lsf.account", st
					);
				}
			} catch (OperationCanceledException e) {
			} catch (AuthenticatorException e) {
			} catch (IOException e) {
			}
		}
	}

    public static UserInfo getUserInfo(Context context, String authToken, String authTokenType) {
    	Logger.info("UserAuthHelper", "authToken::"+(authToken == null ? "null" : "<hidden>")+"::authTokenType::"+authTokenType);
    	UserInfo info = null;
        // Both the token and the type are required; if either is null, no server call is made and
        // null is returned.
        if (authToken != null && authTokenType != null) {
            info = LenovoIdServerApi.getUserInfoByToken(
                    context,
                    authToken,
                    authTokenType);
            	if(info != null){
            		String userId = info.getUserId();
            		if(userId != null){
            			AccountStore accountStore = AccountStore.getInstance();
            			// The id is cached under the token so that later lookups for the same
            			// token can skip the server.
            			accountStore.cacheUserId(context, authToken, userId);
            		}
            		String location = info.getLocation();
            		if(location != null){
            			AccountStore accountStore = AccountStore.getInstance();
            			accountStore.cacheLocation(context, authToken, location);
            		}
            		
            	}
            	
            }
        return info;
    }

	public static Account getFirstAccount(Context context, String accountType) {
		Account acc = null;
		AccountManager mAccountManager = AccountManager.get(context);
		Account[] accounts = mAccountManager
				.getAccountsByType(accountType);
		if (accounts != null && accounts.length > 0) {
			// When several accounts exist, only the one at index 0 is used. Null means there is no
			// account of this type.
			acc = accounts[0];
		}
		return acc;
	}
	
	public static  Account getAccountByName(Context context, String username) {
		AccountManager accManager = AccountManager.get(context);

		Account[] lenovoAccounts = accManager.getAccountsByType("com.lenovo.lsf.account");

		
		Log.d("RK_PUSHSDK", "HHHHHHHHHHH getLastAccount: accounts.length ==" + lenovoAccounts.length);
		for(Account account: lenovoAccounts){
			// The name must match exactly, including case; null is returned when no account
			// matches.
			if(account.name.equals(username)){
				return account;
			}
		}
		return null;

	}
	
	public static boolean setAccountUserData(Context context, String key, String value, Account acc){
		boolean result = false;
		try {
			AccountManager mAccountManager = AccountManager.get(context);
			mAccountManager.setUserData(acc, key, value);
			// True only when setUserData returned without throwing; a null account or a failed
			// call gives false.
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	public static String getAccountUserData(Context context, String key, Account acc){
		String userdata = null;
		try {
			if(acc == null){
				// A null account falls back to the first account. If there is none, the exception
				// is swallowed and null is returned.
				acc = UserAuthHelper.getFirstAccount(context,
						"com.lenovo.lsf.account");
			}
			AccountManager mAccountManager = AccountManager.get(context);
			userdata = mAccountManager.getUserData(acc, key);
		} catch (Exception e) {
		} 
		
		return userdata;
	}

	/**
	 * Both times are in seconds: the stored time plus the TTL, minus one hour, must still be later
	 * than now. For example, a time of 1000 and a TTL of 7200 give 4600, so the token is valid
	 * only while the current epoch second is below 4600. A missing token, time or TTL means
	 * invalid, and a non-numeric value throws NumberFormatException.
	 */
	static boolean isStValid(String st, String solttl, String soldtime) {
		boolean  isValid = false;
		
		
		if (st != null) {
			Logger.info("UserAuthHelper","getStData(): cache soldtime == "
					+ soldtime);
			Logger.info("UserAuthHelper", "getStData(): cache soldttl == "
					+ solttl);

			if (soldtime != null && solttl != null) {
				// the cached token counts as expired one hour before its TTL ends
				long ttltime = Long.valueOf(soldtime) + Long.valueOf(solttl)
						- 60 * 60;

				Time newtime = new Time();
				newtime.setToNow();
				// Time.toMillis returns milliseconds, so dividing by 1000 gives seconds, the unit
				// the stored values are compared in.
				long curtime = newtime.toMillis(false) / 1000;
				if (curtime < ttltime) {
					Logger.info("UserAuthHelper", "getStData(): cache stdata is valid");
					isValid =  true;
				} 
			}
		}
		return isValid;
	}
}
