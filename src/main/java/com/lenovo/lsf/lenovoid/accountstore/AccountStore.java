/*
 * A single lazily created instance sends account, token, user-data and cache calls to
 * DbDataStorage, SharedPrefsStore, UserAuthHelper and the system AccountManager, and most methods
 * simply forward their arguments. getAccountNames and getUserInfo pick a source depending on
 * whether AppUtils reports the caller as its own package or AppUtils.isLenovoIdInstalled is true.
 * getUserData and saveUserData split on the name "LenovoUser": those entries go through
 * UserAuthHelper account data, and any other name goes to the "userdata" preferences.
 * getHistoryAccounts and getNonLenovoAccounts combine the stored history with names of device
 * accounts of other types that pass InputValidator.
 */
package com.lenovo.lsf.lenovoid.accountstore;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.text.TextUtils;

import com.lenovo.lsf.lenovoid.userauth.UserAuthHelper;
import com.lenovo.lsf.lenovoid.util.AppUtils;
import com.lenovo.lsf.lenovoid.util.InputValidator;

import java.util.ArrayList;
import java.util.List;

public class AccountStore {

	/**
	 * Created on the first getInstance call and kept for the life of the process.
	 */
	private static AccountStore instance = null;

	/**
	 * Synchronized so that two threads making the first call at once cannot each create an
	 * instance.
	 */
	public static synchronized AccountStore getInstance() {

		if (instance == null) {
			instance = new AccountStore();
		}
		return instance;
	}

	private AccountStore() {
	}

	public void cacheUserId(Context c, String account, String userId) {
		DbDataStorage.cacheUserId(c, account, userId);
	}

	public String getUserId(Context c, String account) {
		String userId = DbDataStorage.getUserId(c, account);
		return userId;
	}

	public void cacheLocation(Context c, String key, String value) {
		DbDataStorage.cacheLocation(c, key, value);
	}

	public boolean addAccount(Context c, String name) {
		return DbDataStorage.addAccount(c, name);
	}

	public void removeAccount(Context c, String name) {
		DbDataStorage.removeAccount(c, name);

	}

	public boolean saveAuthToken(Context c, String account, String sid,
			String service, String sst, String ssttime) {
		return DbDataStorage.setAuthToken(c, account, sid, service, sst,
				ssttime);

	}

	public String getAuthToken(Context c, String userName, String sid,
			String deviceId) {
		String ret = DbDataStorage.getAuthTokenByColumnName(c, userName, sid,
				deviceId);
		return ret;
	}

	public String getAuthTokenInfo(Context c, String userName, String sid,
			String deviceId) {
		String ret = DbDataStorage.getSsoAuthTokenByColumnName(c, userName, sid,
				deviceId);
		return ret;
	}

	public void deleteAuthToken(Context aContext, String authToken,
			boolean ssoenabled) {
		DbDataStorage.deleteAuthToken(aContext, authToken, ssoenabled);
	}

	/**
	 * Returns null when the account manager holds no account of type "com.lenovo.lsf.account".
	 * Otherwise it returns their names in the order the manager gives them. In the other branch
	 * the database result is returned as it comes.
	 */
	public String[] getAccountNames(Context context)
	{
		String[] names ;
		// Read from the system account manager when running inside the account app itself or when it is installed
		if (AppUtils.isSelfPackage(context)|| AppUtils.isLenovoIdInstalled(context)) {
			
			Account[] accounts = AccountManager.get(context).getAccountsByType("com.lenovo.lsf.account");
			if (accounts!=null&&accounts.length>0) {
				names = new String[accounts.length];
				int count =0;
				for(Account ac:accounts)
				{
					names[count++] =  ac.name;
				}	
				
			}else {
				names = null;
			}
			
		}
		else {
			names = DbDataStorage.getAccounts(context);
		}
		return names;
	}
	
	public void saveAccountInfo(Context context, String name, String value,String accountname) 
	{	
		DbDataStorage.setUserData(context, name, value, accountname);
	
	}
	
	/**
	 * For its own package, this reads the account's "LenovoUser#" + name entry first. A null or
	 * empty value there falls through to the database copy. Other callers read only the database.
	 */
	public String getUserInfo(Context context, String name, String accountname) {		
			String ret = null;
		
			if (AppUtils.isSelfPackage(context)) {
				Account account= UserAuthHelper.getAccountByName(context, accountname);
				
				ret = getUserData(context,"LenovoUser",name, account);
				if (!TextUtils.isEmpty(ret)) {
					return ret;
				}
			}
			ret = DbDataStorage.getUserData(context, name, accountname);
			
			return ret;
			
	}

	public void saveLoginInfo(Context aContext, String aKey, String aValue) {
		DbDataStorage.cacheValue(aContext, aKey, aValue);
	}
	
	public String getLdsValue(Context c,String serviceid)
	{
		
		return SharedPrefsStore.getLdsValue(c, serviceid);
		
	}
	
	public boolean saveLdsValue(Context c,String serviceid, String value)
	{
		
		return SharedPrefsStore.putLdsValue(c, serviceid, value);
		
	}
	
	public boolean clearLdsCache(Context c)
	{
		
		return SharedPrefsStore.clearLdsCache(c);
		
	}
	
	
	/**
	 * "LenovoUser" entries are read under the key "LenovoUser#" + aKey. Any other name is read
	 * from the "userdata" preferences, keyed by aKey for aAccount.
	 * Any exception, including one from a null aKey, is swallowed and gives null.
	 */
	public String getUserData(Context aContext, String aName, String aKey,Account aAccount) {
		String info = null;
		try {
			if ("LenovoUser".equals(aName)) {
				// Token entries are stored as "value#extra"; only the first part is returned
				if (aKey.indexOf("st") >= 0) {
					info = UserAuthHelper.getAccountUserData(aContext, aName + "#"
							+ aKey, aAccount);
					if (info != null) {
						// A stored "abc#123" splits to ["abc","123"], so "abc" is returned. A
						// value without '#' comes back whole. When the first read gives null, the
						// same key is read again below.
						String infos[] = info.split("#");
						return infos[0];
					}
				}
				info = UserAuthHelper.getAccountUserData(aContext, aName + "#"
						+ aKey, aAccount);
			} else {
				String accountname = null;
				if (aAccount != null) {
					accountname = aAccount.name;
				}
				info = SharedPrefsStore.getUserData(aContext, aName, aKey, aAccount);
			}
		} catch (Exception aE) {
			aE.printStackTrace();
		}
		return info;
	}

	/**
	 * For "LenovoUser", the account user data is written first. A key containing "st" then also
	 * records its name in StNameCache, and "Userid" also stores the value in the "userid"
	 * preferences. Any other key reports true whether or not the account write took effect. Other
	 * names are written only to "userdata". Any exception gives false.
	 */
	public boolean saveUserData(Context aContext, String aName, String aKey,
			String aValue, Account aAccount) {
		boolean isSaved = false;
		try {
			if ("LenovoUser".equals(aName)) {

				UserAuthHelper.setAccountUserData(aContext, aName + "#" + aKey,
						aValue, aAccount);
				if (aKey.indexOf("st") >= 0) {
					isSaved = SharedPrefsStore.putStName(aContext, aName, aKey,
								aValue, aAccount);
				} else if("Userid".equals(aKey)){
					isSaved = SharedPrefsStore.putUserIdData(aContext, aName, aKey, aValue,
								aAccount);
				}
				else
				{
					isSaved = true;
				}
			} else {
				isSaved = SharedPrefsStore.putUserData(aContext, aName, aKey, aValue,
						aAccount);
			}
		} catch (Exception aE) {
			aE.printStackTrace();
		}
		return isSaved;
	}
	
	/**
	 * Passes the account to DbDataStorage.recordHistory. A null context or an empty account name
	 * does nothing.
	 */
	public void removeUserData(Context context, String account) 
	{	
		if(context != null && !TextUtils.isEmpty(account))
		{
			DbDataStorage.recordHistory(context,account);
		}
	
	}
	
	/**
	 * Starts from the stored history and appends the name of each device account whose type is not
	 * "com.lenovo.lsf.account", that is non-empty, not yet in the list, and either a valid account
	 * or an email. The duplicate check runs against the growing list, so a name held by two
	 * account types appears once, after the history entries. A null context gives null.
	 */
	public String [] getHistoryAccounts(Context context) {
	String [] accountshistory;
	if (context == null) {
		return null;
	}else {
		
		List<String> tmphistories = DbDataStorage.getHistories(context);
		AccountManager mAccountManager = AccountManager.get(context);
		// getAccounts returns accounts of every type, so the type check below is what leaves out
		// this app's own accounts.
		Account[] accounts = mAccountManager.getAccounts();
		if(accounts != null && accounts.length > 0)
		{
			
			for (Account account : accounts) {
				String accountType = account.type; 
				if (!"com.lenovo.lsf.account".equals(accountType)) {
					String name = account.name; 
					if (!TextUtils.isEmpty(name)) {
						if (!tmphistories.contains(name)) {
							if(InputValidator.isValidAccount(name))
							{
								tmphistories.add(name);
							}
							else if(InputValidator.isEmail(name))
							{
								tmphistories.add(name);
							}
						}
					}	
				}
				
			}	
		}
		String[] accountsArray = new String[tmphistories.size()];
		accountshistory = tmphistories.toArray(accountsArray);
	}
	return accountshistory;
}
	
	public String [] getNonLenovoAccounts(Context context) {
		
		String [] nonlenovoaccounts;
		if (context == null) {
			return null;
		}else {
			
			List<String> tmphistories = DbDataStorage.getHistories(context);
			AccountManager mAccountManager = AccountManager.get(context);
			Account[] accounts = mAccountManager.getAccounts();
			List<String> nonlenovoaccountslist = new ArrayList<String>();
			
			if(accounts != null && accounts.length > 0)
			{
				
				for (Account account : accounts) {
					String accountType = account.type; 
					if (!"com.lenovo.lsf.account".equals(accountType)) {
						String name = account.name; 
						if (!TextUtils.isEmpty(name)) {
							if (!tmphistories.contains(name)&&!nonlenovoaccountslist.contains(name)) {
								if(InputValidator.isValidAccount(name))
								{
									nonlenovoaccountslist.add(name);
								}
								else if(InputValidator.isEmail(name))
								{
									nonlenovoaccountslist.add(name);
								}
							}
						}	
					}
					
				}
				
			}
			
			String[] tmpaccountsArray = new String[nonlenovoaccountslist.size()];
			nonlenovoaccounts = nonlenovoaccountslist.toArray(tmpaccountsArray);
		}
		return nonlenovoaccounts;
	}
	
}
