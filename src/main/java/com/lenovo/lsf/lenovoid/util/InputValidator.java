/*
 * Static checks of typed text against fixed patterns and lengths. The checks written here return
 * false for null rather than throwing. The paired names only forward to one shared check each, and
 * isValidAccount leaves its rule to AppUtils.
 */
package com.lenovo.lsf.lenovoid.util;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * Checks of what the user types: account names (a mobile number of 11 digits starting with 1, or
 * an e-mail address), passwords (4 to 20 characters) and verify codes (4 to 8 letters or digits).
 */
public class InputValidator {

    private static final Pattern EMAIL = Pattern
            .compile("^\\w+([-+.']\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$");
    /**
     * Exactly 11 digits with a leading 1.
     */
    private static final Pattern PHONE = Pattern.compile("^1[0-9]{10}$");
    private static final Pattern CAPTCHA = Pattern.compile("^[0-9A-Za-z]{4,8}$");

    public static boolean isEmail(String s) {
        return s != null && EMAIL.matcher(s).matches();
    }

    public static boolean isValidEmail(String s) {
        return isEmail(s);
    }

    public static boolean isPhoneNumber(String s) {
        return s != null && PHONE.matcher(s).matches();
    }

    public static boolean isValidPhone(String s) {
        return isPhoneNumber(s);
    }

    public static boolean isValidMobile(String s) {
        return isPhoneNumber(s);
    }

    public static boolean isValidAccount(String s) {
        return AppUtils.isValidAccount(s);
    }

    public static boolean isValidPassword(String s) {
        // Only the length is checked, and any characters count: "abc" fails, 4 to 20 characters
        // pass.
        return s != null && s.length() >= 4 && s.length() <= 20;
    }

    public static boolean isPasswordValid(String s) {
        return isValidPassword(s);
    }

    public static boolean isValidCaptcha(String s) {
        // ASCII letters and digits only, 4 to 8 of them: "12ab" passes, "12-ab" fails.
        return !TextUtils.isEmpty(s) && CAPTCHA.matcher(s).matches();
    }

    public static boolean isValidVerifyCode(String s) {
        return isValidCaptcha(s);
    }
}
