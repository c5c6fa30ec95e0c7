/*
 * Audits the host app's configuration and manifest and collects what it finds as CheckResult rows.
 * check() rebuilds the list: first flags read from AboutConfig, then every field value
 * StaticFieldScanner reports for AboutConfig, then whether specific activities, receivers,
 * meta-data keys and permissions are present, looked up through ManifestValidator. printResults()
 * and showResultDialog() only read that list, so they show an empty report until check() has run.
 * Red rows go to the error log and render in red; all other rows go to the debug log and render in
 * blue.
 */
package com.lenovo.lenovoabout.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lenovo.lenovoabout.update.base.LogHelper;
import com.lenovo.lenovoabout.update.base.ManifestValidator;
import com.lenovo.lenovoabout.update.base.StaticFieldScanner;

import java.util.ArrayList;

public class AboutConfigChecker {
    Activity mActivity;
    PackageManager mPackageManager;
    AboutConfig mAboutConfig;
    ManifestValidator mAndroidManifestChecker;
    StaticFieldScanner mClassInvoker = new StaticFieldScanner();
    /**
     * Filled by check() in the order the checks run; both display methods walk it in that same
     * order.
     */
    ArrayList<CheckResult> mResults = new ArrayList<CheckResult>();

    /**
     * One row of the report: level decides log severity and dialog color, title names what was
     * checked, and content holds the value found or a note.
     */
    public static class CheckResult {
        public static final int LEVEL_NORMAL = 0;
        public static final int LEVEL_RED = 1;
        public int level = LEVEL_NORMAL;
        public String title;
        public String content;

        public CheckResult(int level, String title, String content) {
            this.level = level;
            this.title = title;
            this.content = content;
        }
    }

    /**
     * The validator is created here, but no package is loaded into it until check() runs.
     */
    public AboutConfigChecker(Activity activity) {
        mActivity = activity;
        mAboutConfig = new AboutConfig(activity);
        mPackageManager = activity.getPackageManager();

        mAndroidManifestChecker = new ManifestValidator(mActivity);
    }

    public void check() throws Exception {
        // Clearing first stops repeated calls from stacking duplicate rows.
        mResults.clear();
        // The literals 1 and 0 match LEVEL_RED and LEVEL_NORMAL, so isCmcc() or isRow() being true
        // is flagged red, and background data is flagged red when it is disabled.
        mResults.add(new CheckResult(mAboutConfig.isCmcc() ? 1 : 0, "Cmcc: 移动定制版", mAboutConfig.isCmcc() ? "移动定制版, 不显示检查更新，禁止后台检查更新, 联网操作弹窗提示用户." : "false"));
        mResults.add(new CheckResult(mAboutConfig.isRow() ? 1 : 0, "row: 海外版", mAboutConfig.isRow() ? "海外版，隐藏检查更新，隐藏意见反馈, 隐藏QQ, 微博" : "false"));
        mResults.add(new CheckResult(mAboutConfig.isBackgroundDataEnabled() ? 0 : 1, "Background Data", mAboutConfig.isBackgroundDataEnabled() ? "允许后台数据" : "禁止后台数据, 自动检查更新失效"));

        // Each field name and value the scanner reports is added as a normal-level row titled
        // "AboutConfig." plus the field name, in the order the callback fires.
        mClassInvoker.scan(mAboutConfig, new StaticFieldScanner.ResultCallback() {
            @Override
            public void onResult(String fieldname, String fieldValue) {
                mResults.add(new CheckResult(CheckResult.LEVEL_NORMAL, "AboutConfig." + fieldname, fieldValue));
            }
        });

        // Must run before the activity, receiver, meta and permission checks below, which all
        // query the validator for this package; if it throws, check() stops with only the rows
        // added so far.
        mAndroidManifestChecker.loadPackage(mActivity.getPackageName());

        checkActivity("com.lenovo.lenovoabout.LenovoAboutActivity");
        checkActivity("com.lenovo.lenovoabout.LenovoUpdateInfoActivity");
        checkReceiver("com.lenovo.lenovoabout.UpdateAlarmReceiver");

        checkReceiver("com.lenovo.feedback.FeedbackBroadcastReceiver");
        checkActivity("com.lenovo.feedback.feedback.FeedbackActivity");
        checkActivity("com.lenovo.feedback.feedback.query.MyFeedbackActivity");
        checkActivity("com.lenovo.feedback.setting.SettingsActivity");
        checkActivity("com.lenovo.feedback.editimage.ImageEditActivity");
        checkActivity("com.lenovo.feedback.feedback.im.FeedbackIMActivity");

        // Meta-data is only checked for being non-empty; its contents are not validated.
        checkMeta("SUS_APPKEY");
        checkMeta("SUS_CHANNEL");

        checkPermission("android.permission.INTERNET");
        checkPermission("android.permission.ACCESS_WIFI_STATE");
        checkPermission("android.permission.ACCESS_NETWORK_STATE");
        checkPermission("android.permission.MOUNT_UNMOUNT_FILESYSTEMS");
        checkPermission("android.permission.WRITE_EXTERNAL_STORAGE");
        checkPermission("android.permission.READ_PHONE_STATE");
        checkPermission("android.permission.WAKE_LOCK");
        checkPermission("android.permission.GET_TASKS");
        checkPermission("android.permission.READ_EXTERNAL_STORAGE");
        checkPermission("android.permission.GET_ACCOUNTS");
        checkPermission("android.permission.USE_CREDENTIALS");
        checkPermission("android.permission.READ_LOGS");
    }

    public void printResults() {
        Log.d("AboutConfigChecker", "printResults-------------------------------");
        for (CheckResult r : mResults) {
            if (r.level == CheckResult.LEVEL_RED) {
                LogHelper.error("AboutConfigChecker", "printResults, %s: %s", r.title, r.content);
            } else {
                LogHelper.debug("AboutConfigChecker", "printResults, %s: %s", r.title, r.content);
            }
        }
        Log.d("AboutConfigChecker", "printResults-------------------------------");
    }

    public void showResultDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle("Check Results");
        TextView msg_view = new TextView(mActivity);
        msg_view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Lets the TextView scroll by itself when the report is taller than the dialog.
        msg_view.setMovementMethod(new ScrollingMovementMethod());

        for (CheckResult r : mResults) {
            if (r.level == CheckResult.LEVEL_RED) {
                // Red rows use #FF0000 and the others #0000FF; each row is a bold title, a content
                // line and a break, and appending keeps the rows in list order.
                msg_view.append(Html.fromHtml(String.format("<font color=\"#FF0000\"><b>%s</b><br/>%s<br/></font>", r.title, r.content)));
            } else
                msg_view.append(Html.fromHtml(String.format("<font color=\"#0000FF\"><b>%s</b><br/>%s<br/></font>", r.title, r.content)));
        }
        msg_view.setPadding(10, 10, 10, 10);
        builder.setView(msg_view);
        // A null listener still closes the dialog when OK is pressed.
        builder.setPositiveButton("OK", null);
        builder.create().show();

    }

    /**
     * A null or empty value makes the row red; the content is built by concatenation, so if
     * getValue returns null the row shows the text "null".
     */
    void checkMeta(String name) {
        String value = mAndroidManifestChecker.getValue(name);
        boolean meta_exist = !TextUtils.isEmpty(value);
        mResults.add(new CheckResult(!meta_exist ? CheckResult.LEVEL_RED : CheckResult.LEVEL_NORMAL, name, "" + value));
    }

    /**
     * Content is "true" or "false", and a missing receiver makes the row red; checkPermission and
     * checkActivity follow the same pattern.
     */
    void checkReceiver(String name) {
        boolean exist = mAndroidManifestChecker.hasReceiver(name);
        mResults.add(new CheckResult(exist ? CheckResult.LEVEL_NORMAL : CheckResult.LEVEL_RED, name, "" + exist));
    }

    void checkPermission(String name) {
        boolean exist = mAndroidManifestChecker.hasPermission(name);
        mResults.add(new CheckResult(exist ? CheckResult.LEVEL_NORMAL : CheckResult.LEVEL_RED, name, "" + exist));
    }

    void checkActivity(String name) {
        boolean exist = mAndroidManifestChecker.hasActivity(name);
        mResults.add(new CheckResult(exist ? CheckResult.LEVEL_NORMAL : CheckResult.LEVEL_RED, name, "" + exist));
    }
}
