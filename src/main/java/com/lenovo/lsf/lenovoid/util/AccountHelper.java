package com.lenovo.lsf.lenovoid.util;

import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.util.Locale;

/**
 * What the account part knows of the app that hosts it: its name and realm id (meta-data
 * "lenovo:rid"), whether the system account of type com.lenovo.lsf.account is there, and the
 * region and login modes.
 */
public class AccountHelper {

    public static final String ACCOUNT_TYPE = "com.lenovo.lsf.account";

    private static AccountHelper instance;
    private String appName;
    private String rid;

    public static synchronized AccountHelper getInstance() {
        if (instance == null) {
            instance = new AccountHelper();
        }
        return instance;
    }

    public void init(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        appName = String.valueOf(info.loadLabel(context.getPackageManager()));
        rid = AppUtils.getMetaData("lenovo:rid", context);
    }

    public String getAppName() {
        return appName;
    }

    public String getRid() {
        return rid;
    }

    /** True when an authenticator of type com.lenovo.lsf.account is installed. */
    public static boolean isSystemAccountEnabled(Context context) {
        AuthenticatorDescription[] types = AccountManager.get(context).getAuthenticatorTypes();
        if (types != null) {
            for (AuthenticatorDescription type : types) {
                if (ACCOUNT_TYPE.equals(type.type)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Another app may hand its sign-in to the system account only while that is there. */
    public static boolean canAddAccount(Context context) {
        return isSystemAccountEnabled(context);
    }

    /**
     * With a SIM of another country than China the account service of the overseas region is
     * used; without a SIM, the Chinese one.
     */
    public static boolean isOverseasRegion(Context context) {
        String country = AppUtils.getSimCountryCode(context);
        return country != null && country.length() > 0
                && !"CN".equals(country.toUpperCase(Locale.US));
    }

    public static boolean isOverseas(Context context) {
        return isOverseasRegion(context);
    }

    public static boolean isInternationalVersion(Context context) {
        return isOverseasRegion(context);
    }

    /** Overseas accounts are e-mail addresses only. */
    public static boolean isEmailOnlyMode(Context context) {
        return isOverseasRegion(context);
    }

    /** Accounts of the overseas region have no safe mail or bound phone to show. */
    public static boolean isPasswordOnlyMode(Context context) {
        return isOverseasRegion(context);
    }
}
