/*
 * Shows the signed-in account's settings screen: the main name, a deputy binding, the QQ and Sina
 * bindings, and links to password, account settings, about and logout. onCreate and onResume
 * resolve the current name and finish the screen when none is found. onResume then starts
 * AccountInfoTask and ThirdAccountBindInfoTask, each only if its field is null. Each task clears
 * its own field in onPostExecute, so a later resume or click can start it again. The results land
 * in userInfo, the tid and type strings and the two b* flags, which the click handlers read to
 * choose between opening a follow-up screen and refetching.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.lsf.account.PsUserSettingActivity;
import com.lenovo.lsf.lenovoid.analytics.AnalyticsHelper;
import com.lenovo.lsf.lenovoid.accountstore.AccountStore;
import com.lenovo.lsf.lenovoid.bind.BindItem;
import com.lenovo.lsf.lenovoid.bind.BindResult;
import com.lenovo.lsf.lenovoid.bind.LenovoIdServerApi;
import com.lenovo.lsf.lenovoid.bind.UserInfo;
import com.lenovo.lsf.lenovoid.util.AccountHelper;
import com.lenovo.lsf.lenovoid.util.AccountOperation;
import com.lenovo.lsf.lenovoid.util.AppUtils;
import com.lenovo.lsf.lenovoid.util.DialogUtil;
import com.lenovo.lsf.lenovoid.util.Logger;
import com.lenovo.lsf.lenovoid.util.ResourceLookup;
import com.lenovo.lsf.lenovoid.userauth.NormalSingleUserAuthHelper;
import com.lenovo.lsf.lenovoid.userauth.SingleUserAuth;
import com.lenovo.lsf.lenovoid.userauth.SingleUserAuth2;

import java.util.List;

public class AccountInfoActivity extends BaseActivity {
    private static final String TAG = "AccountInfoActivity";
    /**
     * Resolved in onCreate and again on every resume. AccountInfoTask may replace it with the
     * server's user name when a deputy binding exists.
     */
    private String curAccountName;
    private SettingItem mainAccount, qqAccount, sinaAccount, deputyAccount;
    private UserInfo userInfo;
    private AccountInfoTask accountInfoTask;
    private LogoutTask logoutTask;
    private ThirdAccountBindInfoTask thirdAccountBindInfoTask;
    /**
     * The tid values come from the last successful bind list and stay null until a matching item
     * is seen. The type strings are set by updateQQAccount and updateSinaAccount and passed as the
     * bindType extra to BindThirdActivity.
     */
    private String tid_sina, tid_qqsns, sinaType, qqType;
    /**
     * bThirdAccount is true after a bind list loaded successfully, and bDeputyAccount after user
     * info did. The click handlers use them to decide whether a refetch is needed.
     */
    private boolean bThirdAccount, bDeputyAccount;
    /**
     * These count outstanding disable requests for the QQ and Sina rows, so that one task
     * finishing does not re-enable a row while the other task still runs.
     */
    private volatile int qqenablecount, sinaenablecount;
    /**
     * Static, so the 500 ms debounce window is shared by every instance of this screen.
     */
    private static long lastClickTime;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(layout("com_lenovo_lsf_activity_account_info"));

        // An explicit account extra wins here. When it is absent, the own package reads
        // SingleUserAuth2 and other callers read SingleUserAuth.
        curAccountName = getIntent().getStringExtra("current_account");
        if (curAccountName == null) {
            if (AppUtils.isSelfPackage(this)) {
                curAccountName = SingleUserAuth2.getAccountName(this);
            } else {
                curAccountName = SingleUserAuth.getUsername(this);
            }
        }
        // Without a name there is nothing to show, so the screen closes before any SettingItem is
        // built.
        if (curAccountName == null) {
            Logger.log(TAG, "curAccountName == null");
            finish();
        } else {
            qqenablecount = 0;
            sinaenablecount = 0;
            // The SettingItems must be built after setContentView, because their constructor looks
            // the row groups up in the inflated layout.
            mainAccount = new SettingItem(id("main_account_state"));
            deputyAccount = new SettingItem(id("deputy_account_state"));
            sinaAccount = new SettingItem(id("sina_account_state"));
            qqAccount = new SettingItem(id("qq_account_state"));
            
            checkLogin();
            updateMainAccount();
            updateDeputyAccount();
        }
        
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Android calls onResume after onRestart, so the tasks and view refresh there still follow
        // this check.
        checkLogin();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Unlike onCreate, this ignores the intent extra and always re-reads the stored name. An
        // account that signed out while the screen was hidden therefore closes it.
        if (AppUtils.isSelfPackage(this)) {
            curAccountName = SingleUserAuth2.getAccountName(this);
        } else {
            curAccountName = SingleUserAuth.getUsername(this);
        }
        Logger.log(TAG, "onResume curAccountName = " + curAccountName);
        if (curAccountName == null) {
            Logger.log(TAG, "curAccountName == null");
            finish();
        } else {
            // initView runs on every resume, so a change to password-only mode is picked up when
            // the user returns.
            initView();
            // A task still running from an earlier resume is left alone rather than doubled.
            if (accountInfoTask == null) {
                accountInfoTask = new AccountInfoTask();
                accountInfoTask.execute();
            }
            if (thirdAccountBindInfoTask == null) {
                thirdAccountBindInfoTask = new ThirdAccountBindInfoTask();
                thirdAccountBindInfoTask.execute();
            }
        }

    }

    private void showAccountPage(Context context) {
        // Any failure to start the page is only printed, and the caller goes on to finish this
        // screen.
        try {
            Intent intent = new Intent();
            intent.setClass(context, PsUserSettingActivity.class);
            intent.putExtra("account", SingleUserAuth.getUsername(context));
            // NEW_TASK lets the start succeed from a non-activity context, since the context is a
            // parameter.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        } 
    }

    private void initView() {
        TextView tv_account_setting_other = (TextView) findViewById(ResourceLookup.getResId(this, "id", "tv_account_setting_other"));
        // Password-only mode reduces the screen to the main name, without its icon or click, plus
        // the password row. The deputy, QQ and Sina rows are removed entirely.
        if (AccountHelper.isPasswordOnlyMode(this)) {
            TextView tv_my_account_info = (TextView) findViewById(ResourceLookup.getResId(this, "id", "tv_my_account_info"));
            tv_my_account_info.setVisibility(View.INVISIBLE);
            View divider = findViewById(ResourceLookup.getResId(this, "id", "tv_password_about_divider"));
            divider.setVisibility(View.VISIBLE);
            TextView tv_account_binding = (TextView) findViewById(ResourceLookup.getResId(this, "id", "tv_account_binding"));
            tv_account_binding.setVisibility(View.INVISIBLE);
            TextView tv_account_setting_account_arrow = (TextView) findViewById(ResourceLookup.getResId(this, "id", "tv_account_setting_account_arrow"));
            tv_account_setting_account_arrow.setVisibility(View.INVISIBLE);
            tv_account_setting_other.setVisibility(View.GONE);

            ViewGroup rl_account_setting_password = (ViewGroup) findViewById(ResourceLookup.getResId(this, "id", "rl_account_setting_password"));
            rl_account_setting_password.setVisibility(View.VISIBLE);

            mainAccount.hideIcon();
            mainAccount.setClickable(false);
            deputyAccount.hideAll();
            sinaAccount.hideAll();
            qqAccount.hideAll();
        }else if (!AppUtils.isSelfPackage(this)) {
            tv_account_setting_other.setVisibility(View.GONE);
            ViewGroup rl_account_setting_other = (ViewGroup) findViewById(ResourceLookup.getResId(this, "id", "rl_account_setting_other"));
            rl_account_setting_other.setVisibility(View.INVISIBLE);

            View v_account_setting_diverd_other = findViewById(ResourceLookup.getResId(this, "id", "v_account_setting_diverd_other"));
            v_account_setting_diverd_other.setVisibility(View.INVISIBLE);

        }
}
    private void updateMainAccount() {
        mainAccount.setHint(curAccountName);
    }

    private void updateDeputyAccount() {
        if (curAccountName.contains("@")) {
            deputyAccount.setIcon(drawableInternal("deputy_phone_icon"));
            deputyAccount.setTitle(stringInternal("bind_phone"));//手机
        } else {
            deputyAccount.setTitle(stringInternal("bind_email"));
            deputyAccount.setIcon(drawableInternal("deputy_email_icon"));//safemail
        }
    }

    private void updateSinaAccount(boolean bind) {
        // Besides the row's look, this records the bindType that BindThirdActivity will receive on
        // the next click.
        if (bind) {
            sinaAccount.setHint(stringInternal("third_bind"));
            sinaAccount.setIcon(drawableInternal("sina_icon_bind"));
            sinaType = "sina_binded";
        } else {
            sinaAccount.setHint(stringInternal("third_unbind"));
            sinaAccount.setIcon(drawableInternal("sina_icon_unbind"));
            sinaType = "sina_tobind";
        }
    }

    private void updateQQAccount(boolean bind) {
        if (bind) {
            qqAccount.setHint(stringInternal("third_bind"));
            qqAccount.setIcon(drawableInternal("qq_icon_bind"));
            qqType = "qqsns_binded";
        } else {
            qqAccount.setHint(stringInternal("third_unbind"));
            qqAccount.setIcon(drawableInternal("qq_icon_unbind"));
            qqType = "qqsns_tobind";
        }
    }

    public void onAboutClicked(View v) {
        Intent intent = new Intent("com.lenovo.lsf.lenovoid.action.SHOW_ABOUT");
        intent.setPackage("com.lenovo.lsf");
        startActivity(intent);
    }

    public void onPasswordClicked(View v) {
        Intent intent = new Intent(this, ChangePasswordFirstActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("current_account", curAccountName);
        startActivity(intent);
    }

    public void onAccountClicked(View v) {
        Intent intent = new Intent(this, AccountSettingActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("current_account", curAccountName);
        startActivity(intent);
    }

    public void onBindQQClicked(View v) {
        // With no QQ tid, no successful bind list and no fetch running, the click only refetches
        // and returns. After a successful list with no QQ entry, it opens the bind screen with the
        // tobind type and a null tid.
        if (TextUtils.isEmpty(tid_qqsns) && !bThirdAccount && thirdAccountBindInfoTask == null) {
            thirdAccountBindInfoTask = new ThirdAccountBindInfoTask();
            thirdAccountBindInfoTask.execute();
            return;
        }
        Intent intent = new Intent(this, BindThirdActivity.class);
        intent.putExtra("bindType", qqType);
        intent.putExtra("username", curAccountName);
        intent.putExtra("tid", tid_qqsns);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    public void onBindSinaClicked(View v) {
        // The same rule as the QQ click, applied to the Sina tid and type.
        if (TextUtils.isEmpty(tid_sina) && !bThirdAccount && thirdAccountBindInfoTask == null) {
            thirdAccountBindInfoTask = new ThirdAccountBindInfoTask();
            thirdAccountBindInfoTask.execute();
            return;
        }
        Intent intent = new Intent(this, BindThirdActivity.class);
        intent.putExtra("bindType", sinaType);
        intent.putExtra("username", curAccountName);
        intent.putExtra("tid", tid_sina);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    public void onSetDeputyClicked(View v) {

        boolean isBindDeputyAccount = false;
        String bindAccountName = null;
        // Only a loaded userInfo opens the deputy screen. The screen is told whether a bind name
        // exists and what it is, with null meaning none.
        if (userInfo != null) {
            if (userInfo.getBindAccount() != null && !TextUtils.isEmpty(userInfo.getBindAccount().getBindName())) {
                isBindDeputyAccount = true;
                bindAccountName = userInfo.getBindAccount().getBindName();
            }
            Intent i = new Intent(this, SetSafemailOrBindPhoneNumActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            i.putExtra("current_account", curAccountName);
            i.putExtra("isBindDeputyAccount", isBindDeputyAccount);
            i.putExtra("bindAccountName", bindAccountName);
            startActivity(i);
        } else {
            // Without user info, a click retries the fetch unless one is already running.
            if (!bDeputyAccount) {
                if (accountInfoTask == null) {
                    accountInfoTask = new AccountInfoTask();
                    accountInfoTask.execute();
                }
            }
        }
    }

    public void onLogoutClicked(View v) {
        // A second tap within 500 ms of the last accepted one is dropped, so two confirmation
        // dialogs cannot stack.
        if (!isFastDoubleClick()) {
            DialogUtil.showDialog(this, "myaccount_string_logout", stringInternal("logout_are_you_sure_logout_lenovo_account"), null, 
                stringInternal("lenovouser_btn_ok"),stringInternal("lenovouser_btn_cancel"), true, 
                new AccountOperation() {
                      public void physicalclose() {} 
                      
                      @Override 
                      public void operate() {
                          AnalyticsHelper.trackAction("lenovoid_logout", "clk_logout");
                          // Confirming twice still runs a single logout, because the field stays
                          // set until onPostExecute.
                          if (logoutTask == null) {
                              logoutTask = new LogoutTask();
                              logoutTask.execute();
                          }
                      } 
                      
                      @Override
                      public void cancel() {
                          
                      }
            });
        }
    }

    @Override
    public String getCustomTitle() {
        return getString(stringInternal("title_account_info"));
    }

    /**
     * Works as a counter. A disable applies only on the 0 to 1 step, and an enable only when the
     * count returns to 0. For example, both tasks disabling moves 0 to 1 to 2, the first finish
     * moves it to 1 with the row still disabled, and the second moves it to 0 and re-enables the
     * row.
     */
    private void setQQAccountClickable(boolean flag) {
        if (flag) {
            qqenablecount--;
            if (qqenablecount == 0) {
                qqAccount.setClickable(flag);
            }
        } else {
            if (qqenablecount == 0) {
                qqAccount.setClickable(flag);
            }
            qqenablecount++;
        }
    }

    private void setSinaAccountClickable(boolean flag) {
        if (flag) {
            sinaenablecount--;
            if (sinaenablecount == 0) {
                sinaAccount.setClickable(flag);
            }
        } else {
            if (sinaenablecount == 0) {
                sinaAccount.setClickable(flag);
            }
            sinaenablecount++;
        }
    }

    /**
     * A click at 1000 ms records 1000. One at 1300 gives 300 < 500, so it returns true and keeps
     * 1000. One at 1600 gives 600, so it returns false and records 1600.
     */
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        if (time - lastClickTime < 500) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * Wraps one row group and finds its icon, title and hint children by the android.R.id icon,
     * title and hint ids. The group must exist in the layout and contain all three.
     */
    private class SettingItem {
        private ViewGroup group;
        private ImageView icon;
        private TextView title, hint;

        public SettingItem(int groupId) {
            group = (ViewGroup) findViewById(groupId);
            icon = (ImageView) group.findViewById(android.R.id.icon);
            title = (TextView) group.findViewById(android.R.id.title);
            hint = (TextView) group.findViewById(android.R.id.hint);
        }

        protected void setIcon(int resId) {
            icon.setImageResource(resId);
        }

        protected void setTitle(int resId) {
            title.setText(resId);
        }

        protected void setHint(int resId) {
            hint.setText(resId);
        }

        protected void setHint(String hints) {
            hint.setText(hints);
        }

        protected void setClickable(boolean flag) {
            group.setClickable(flag);
        }

        protected void hideAll() {
            group.setVisibility(View.GONE);
        }

        protected void hideIcon() {
            icon.setVisibility(View.GONE);
        }
    }

    private class AccountInfoTask extends AsyncTask<Void, Void, UserInfo> {
        /**
         * This initializer runs when the task is constructed on the UI thread, so it captures the
         * stored value under "TgtData" for the account name current at that moment.
         */
        private String tgtData = AccountStore.getInstance().getUserInfo(AccountInfoActivity.this, 
            "TgtData", AccountInfoActivity.this.curAccountName);

        @Override
        protected void onPreExecute() {
            // The main and deputy rows are disabled directly, while QQ and Sina go through the
            // shared counter because the other task also toggles them.
            mainAccount.setClickable(false);
            deputyAccount.setClickable(false);
            setQQAccountClickable(false);
            setSinaAccountClickable(false);

            deputyAccount.setHint(getString(ResourceLookup.getResId(AccountInfoActivity.this,
                "string", "com_lenovo_lsf_string_getting")));
        }

        @Override
        protected UserInfo doInBackground(Void... params) {
            UserInfo result = LenovoIdServerApi.getUserInfoByTgt(getBaseContext(), 
                    curAccountName, tgtData);
            if (result != null) {
                String error = result.getError();
                // On error USS-0120 the local sign-out runs here, off the UI thread. onPostExecute
                // then sends the user to the account page.
                if ("USS-0120".equals(error)) {
                    NormalSingleUserAuthHelper.logout(
                        AccountInfoActivity.this, curAccountName, false);
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(UserInfo result) {
            // The field is cleared first so that resumes and clicks can start a fresh fetch even
            // when the screen is finishing.
            accountInfoTask = null;
            if (!isFinishing()) {
                // Password-only mode keeps the main row unclickable after the fetch as well.
                mainAccount.setClickable(!AccountHelper.isPasswordOnlyMode(AccountInfoActivity.this));
                deputyAccount.setClickable(true);
                setQQAccountClickable(true);
                setSinaAccountClickable(true);

                // Success means a non-null result with no error. A result carrying an error takes
                // the failure branch just like a null one.
                if (result != null && result.getError() == null) {
                    userInfo = result;
                    bDeputyAccount = true;
                    if (result.getBindAccount() != null
                            && !TextUtils.isEmpty(result.getBindAccount().getBindName())) {
                        // The displayed main name and the deputy icon and title are rebuilt from
                        // the server's user name, which can change which deputy kind is shown.
                        curAccountName = result.getUserName();
                        mainAccount.setHint(curAccountName);
                        updateDeputyAccount();
                        deputyAccount.setHint(result.getBindAccount().getBindName());
                    } else {
                        deputyAccount.setHint(stringInternal("deputy_unset"));
                    }
                } else {
                    if (result != null) {
                        String error = result.getError();
                        if ("USS-0120".equals(error)) {
                            Toast.makeText(AccountInfoActivity.this,
                                ResourceLookup.getResId(AccountInfoActivity.this,
                                "string", "com_lenovo_lsf_tgt_error"), Toast.LENGTH_SHORT).show();
                            // After the USS-0120 sign-out in doInBackground, the account page
                            // opens in a new task and this screen closes.
                            showAccountPage(AccountInfoActivity.this);
                            AccountInfoActivity.this.finish();
                        }
                    }
                    bDeputyAccount = false;
                    deputyAccount.setHint(getString(ResourceLookup.getResId(AccountInfoActivity.this,
                            "string", "com_lenovo_lsf_string_getting_failure")));
                }
            }
        }
    }

    private class LogoutTask extends AsyncTask<Void, Void, Integer> {
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(AccountInfoActivity.this);
            // The base context is used to show the loading dialog, while the dialog itself was
            // created with the activity.
            DialogUtil.showLoadingDialog(getBaseContext(), progressDialog, 
                getString(stringInternal("lenovouser_userinfo_logouting")));
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // The returned code is passed on to onPostExecute, which closes the screen whatever it
            // is.
            return NormalSingleUserAuthHelper.logout(AccountInfoActivity.this, curAccountName, true);
        }

        @Override
        protected void onPostExecute(Integer result) {
            try {
                // Dismiss failures are only logged, so the screen still finishes.
                progressDialog.dismiss();
            } catch (Exception e) {
                Logger.log(TAG, e.toString());
            }

            AccountInfoActivity.this.finish();
            logoutTask = null;
        }
    }

    private class ThirdAccountBindInfoTask extends AsyncTask<Void, Void, BindResult> {
        private String tgt;

        @Override
        protected BindResult doInBackground(Void... params) {
            BindResult reult = LenovoIdServerApi.getBindThirdList(AccountInfoActivity.this,tgt);
            return reult;
        }

        @Override
        protected void onPreExecute() {
            // The value stored under "TgtData" is read here, on the UI thread, at execute time for
            // the current name.
            tgt = AccountStore.getInstance().getUserInfo(AccountInfoActivity.this, 
                "TgtData", curAccountName);
            setQQAccountClickable(false);
            setSinaAccountClickable(false);

            // The rows show unbound icons and a "getting" hint until the result arrives.
            sinaAccount.setIcon(ResourceLookup.getResId(AccountInfoActivity.this,
                "drawable", "com_lenovo_lsf_sina_icon_unbind"));
            qqAccount.setIcon(ResourceLookup.getResId(AccountInfoActivity.this,
                "drawable", "com_lenovo_lsf_qq_icon_unbind"));
            sinaAccount.setHint(getString(ResourceLookup.getResId(AccountInfoActivity.this,
                "string", "com_lenovo_lsf_string_getting")));
            qqAccount.setHint(getString(ResourceLookup.getResId(AccountInfoActivity.this,
                "string", "com_lenovo_lsf_string_getting")));
        }

        @Override
        protected void onPostExecute(BindResult result) {
            // Unlike AccountInfoTask, this path does not check isFinishing before touching the
            // rows.
            thirdAccountBindInfoTask = null;
            setQQAccountClickable(true);
            setSinaAccountClickable(true);

            // Success needs a null status and a non-null list. Both rows are first reset to
            // unbound, and then each list item whose type contains "qq" or "sina" marks that row
            // bound and records its tid.
            if (result != null && result.status == null && result.bindList != null) {
                bThirdAccount = true;
                updateQQAccount(false);
                updateSinaAccount(false);
                List<BindItem> bindinfos = result.bindList;
                for (BindItem info : bindinfos) {
                    // The "qq" check comes first, so a type containing both words counts as QQ.
                    // Items matching neither are skipped. For example, a list with only a QQ item
                    // leaves Sina shown as unbound.
                    if (info.getType().contains("qq")) {
                        tid_qqsns = info.getTid();
                        updateQQAccount(true);
                    } else if (info.getType().contains("sina")) {
                        tid_sina = info.getTid();
                        updateSinaAccount(true);
                    }
                }
            } else {
                // On failure both rows become unbound with a failure hint. Clearing bThirdAccount
                // lets the next click with no tid refetch.
                bThirdAccount = false;
                updateQQAccount(false);
                updateSinaAccount(false);
                sinaAccount.setHint(getString(ResourceLookup.getResId(AccountInfoActivity.this,
                    "string", "com_lenovo_lsf_string_getting_failure")));
                qqAccount.setHint(getString(ResourceLookup.getResId(AccountInfoActivity.this,
                    "string", "com_lenovo_lsf_string_getting_failure")));
            }
        }
    }
}
