/*
 * Turns a FeedbackInfo record into a FeedbackDetail for display or into a block of "label: value"
 * lines, and decides how the sender's name is shown. Both builders swap the stored app name for
 * the label of an installed package with the same package name, and print serverTime as
 * "yyyy-MM-dd HH:mm". The text builder reads the account status from SettingManager, and status 0
 * adds the extra fields. resolveDisplayName relies on isSelfUser and isAvatarLoginType, which
 * compare against the stored user id and the literal "[Avatar]".
 */
package com.lenovo.feedback.feedback;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.lenovo.feedback.packet.FeedbackDetail;
import com.lenovo.feedback.packet.FeedbackInfo;
import com.lenovo.feedback.setting.SettingManager;
import com.lenovo.feedback.util.PackageUtils;
import com.lenovo.music.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeedbackInfoUtils {

    /**
     *
     * Check whether the user is itself.
     *
     * @param context
     * @param userid
     * @return true, self user,else otherwise.
     */
    public static boolean isSelfUser(Context context, String userid) {
        // Calls equals on the stored id, so getUserId() must not be null here; a null userid just
        // gives false.
        return SettingManager.getInstance(context).getUserId().equals(userid);
    }

    /**
     *
     * Check whether the loginType indicates that the user is login by avatar.
     *
     * @param context
     * @param logintype
     * @return true if avatar login,else otherwise.
     */
    public static boolean isAvatarLoginType(Context context, String logintype) {
        // The context is not used; only an exact, case-sensitive "[Avatar]" counts, and null gives
        // false.
        return "[Avatar]".equals(logintype);
    }

    /**
     * Convert the feedback information to {@link com.lenovo.feedback.packet.FeedbackDetail}.
     *
     * @param context
     * @param info
     * @return the shown information.
     */
    public static FeedbackDetail buildShowInfo(Context context, FeedbackInfo info) {
        FeedbackDetail showInfo = new FeedbackDetail();
        showInfo.content = info.body;
        // The app name is set only when the record has one; a matching installed package replaces
        // it with the label on this device, otherwise the stored name is kept.
        if (!TextUtils.isEmpty(info.appName)) {
            String appName =  info.appName;
            List<PackageInfo> packageList = PackageUtils.getInstalledPackages(context);
            Map<String, String> appNamePkgMap = new HashMap<String, String>();
            for (PackageInfo pkgInfo : packageList) {
                // equals is called on info.packageName, so it must be non-null whenever appName is
                // set.
                if (info.packageName.equals(pkgInfo.packageName)) {
                    appName = PackageUtils.getAppName(context,pkgInfo);
                    break;
                }
            }
            showInfo.appName = appName;
        }
        // A serverTime of 0 counts as absent and leaves time unset; otherwise the number is
        // formatted as epoch milliseconds in the default time zone.
        if (info.serverTime != 0) {
            showInfo.time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(info.serverTime).toString();
        }
        if (!TextUtils.isEmpty(info.versionName)) {
            showInfo.versionName = info.versionName;
        }
        return showInfo;
    }

    /**
     * Convert the feedback information to String.
     *
     * @param context
     * @param info
     * @return the result string.
     */
    public static String buildFeedbackText(Context context, FeedbackInfo info) {
        StringBuilder builder = new StringBuilder();
        // Each line after the question has the form "label: value".
        String englishColon = ": ";
        String question = context.getString(R.string.fb_question);
        // The question always comes first and ends in "\n", and each later section starts with
        // "\n", so a blank line separates the question from the details.
        builder.append(question).append(englishColon).append(info.body).append("\n");
        int status = SettingManager.getInstance(context).getAccountStatus();
        // Account status 0 turns on the package name, version code, hardware version, phone and
        // email lines; any other status leaves them out.
        boolean isSinglecheck = (status == 0);
        if (!TextUtils.isEmpty(info.appName)){ //Client Name
            builder.append("\n")
                    .append(context.getString(R.string.fb_application_name))
                    .append(englishColon);
            String appName =  info.appName;
            List<PackageInfo> packageList = PackageUtils.getInstalledPackages(context);
            Map<String, String> appNamePkgMap = new HashMap<String, String>();
            for (PackageInfo pkgInfo : packageList) {
                if (info.packageName.equals(pkgInfo.packageName)) {
                    appName = PackageUtils.getAppName(context,pkgInfo);
                    break;
                }
            }
            builder.append(appName);
        }
        if (info.serverTime != 0) {
            builder.append("\n").append(context.getString(R.string.fb_time))
                    .append(englishColon);
            builder.append(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(info.serverTime).toString());
        }
        // deviceModel and buildVersion are only checked for null, so an empty string still prints
        // its label with nothing after the colon.
        if (info.deviceModel != null) {
            builder.append("\n").append(context.getString(R.string.fb_phone_model))
                    .append(englishColon).append(info.deviceModel);
        }
        if (info.buildVersion != null) {
            builder.append("\n").append(context.getString(R.string.fb_software_version))
                    .append(englishColon).append(info.buildVersion);
        }
        if (!TextUtils.isEmpty(info.type)) {
            builder.append("\n").append(context.getString(R.string.fb_type)).append(englishColon);
            // Falls back to the "other error" label when info.type matches no entry from
            // BugTypeManager.
            String type = context.getResources().getString(R.string.fb_bug_other_error);
            ArrayList<ModuleEntry> bugTypes = (ArrayList<ModuleEntry>) BugTypeManager.getInstance(context.getApplicationContext()).getBugTypes();
            for (ModuleEntry bugType : bugTypes) {
                if (info.type.equals(bugType.type)) {
                    type = bugType.name;
                    break;
                }
            }
            builder.append(type);
        }
        if (isSinglecheck && (!TextUtils.isEmpty(info.packageName))
                && !"none".equals(info.packageName)) {
            builder.append("\n").append(context.getString(R.string.fb_pkgname))
                    .append(englishColon).append(info.packageName);
        }
        if (!TextUtils.isEmpty(info.versionName)) {
            builder.append("\n").append(context.getString(R.string.fb_version_name))
                    .append(englishColon).append(info.versionName);
        }
        if (null != info.labels && info.labels.size() > 0) {
            // Of the labels map, only the "vertype" entry is printed.
            String verType = info.labels.get("vertype");
            if (!TextUtils.isEmpty(verType)) {
                builder.append("\n").append(context.getString(R.string.fb_version_type))
                        .append(englishColon).append(verType);
            }
        }
        // A versionCode of 0 counts as absent.
        if (isSinglecheck && (info.versionCode != 0)) {
            builder.append("\n").append(context.getString(R.string.fb_version_code))
                    .append(englishColon).append(info.versionCode);
        }
        if (isSinglecheck && (!TextUtils.isEmpty(info.hardwareVersion))) {
            builder.append("\n").append(context.getString(R.string.fb_hardware_version))
                    .append(englishColon).append(info.hardwareVersion);
        }
        // The name line is skipped only if the resolved name is empty, which can happen when the
        // account name itself is empty.
        String name = resolveDisplayName(context, info.name, info.loginId, info.loginIdType);
        if (!TextUtils.isEmpty(name)) {
            builder.append("\n").append(context.getString(R.string.fb_fname))
                    .append(englishColon).append(name);
        }
        if (isSinglecheck && (!TextUtils.isEmpty(info.phone))) {
            builder.append("\n").append(context.getString(R.string.fb_fphone)).append(englishColon)
                    .append(info.phone);
        }
        if (isSinglecheck && (!TextUtils.isEmpty(info.email))) {
            builder.append("\n").append(context.getString(R.string.fb_femail)).append(englishColon)
                    .append(info.email);
        }
        return builder.toString();
    }

    /**
     * Checks run in a fixed order: current user, then avatar login, then nickname. With no
     * nickname, an empty or "anonymous" (any case) loginType gives the anonymous label; otherwise
     * it falls through to the account name. Example: nickName "", loginType "phone", accountName
     * "abc" returns "abc".
     */
    public static String resolveDisplayName(Context context,String nickName,String accountName, String loginType){
        if (FeedbackInfoUtils.isSelfUser(context, accountName)) {
            return context.getString(R.string.fb_me);
        } else if (FeedbackInfoUtils.isAvatarLoginType(context, loginType)) {
            return context.getString(R.string.fb_official);
        }else if(TextUtils.isEmpty(nickName)){
            if (TextUtils.isEmpty(loginType) || loginType.equalsIgnoreCase("anonymous")){
                return  context.getString(R.string.fb_anonymous);
            }
        }else{
            return nickName;
        }

        return accountName;
    }
}
