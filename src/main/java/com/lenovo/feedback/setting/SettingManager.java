package com.lenovo.feedback.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.UUID;

/**
 * The feedback user: an anonymous id made on first use (topics and replies are filed under it)
 * and the contact details entered in SettingsActivity.
 */
public class SettingManager {
    public static final String ID_TYPE_ANONYMOUS = "[Anonymous]";
    private static SettingManager instance;
    private final SharedPreferences prefs;

    private SettingManager(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("fb_settings", Context.MODE_PRIVATE);
    }

    public static synchronized SettingManager getInstance(Context context) {
        if (instance == null) {
            instance = new SettingManager(context);
        }
        return instance;
    }

    public synchronized String getUserId() {
        String id = prefs.getString("user_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("user_id", id).apply();
        }
        return id;
    }

    public String getUserIdType() {
        return ID_TYPE_ANONYMOUS;
    }

    /** No account sign-in here: always the anonymous user. */
    public boolean hasAccount() {
        return false;
    }

    /** 0: anonymous (the user checks only his own feedback). */
    public int getAccountStatus() {
        return 0;
    }

    public String getAccount() {
        return "";
    }

    public String getUserName() {
        return prefs.getString("user_name", "");
    }

    public String getUserPhone() {
        return prefs.getString("user_phone", "");
    }

    public String getUserEmail() {
        return prefs.getString("user_email", "");
    }

    public String getUserQq() {
        return prefs.getString("user_qq", "");
    }

    /** The first contact detail given: phone, e-mail or QQ. */
    public String getContact() {
        for (String contact : new String[]{getUserPhone(), getUserEmail(), getUserQq()}) {
            if (!TextUtils.isEmpty(contact)) {
                return contact;
            }
        }
        return "";
    }

    public void setUserInfo(String name, String phone, String email, String qq) {
        prefs.edit().putString("user_name", name).putString("user_phone", phone)
                .putString("user_email", email).putString("user_qq", qq).apply();
    }

    public void markTipShown() {
        prefs.edit().putBoolean("tip_shown", true).apply();
    }
}
