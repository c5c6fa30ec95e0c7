/*
 * Lets the user attach a second contact to the signed-in account, or remove one. If the current
 * account contains "@", a phone-number form is shown; otherwise a safe-mailbox form with
 * suggestions is shown. If isBindDeputyAccount is set, an existing binding is shown with an unbind
 * button. A bind request is validated, then CheckIsCanUseTask asks the server whether the
 * sub-account is free; on success it is validated again and AssociatePhoneTask or SetSafemailTask
 * requests a verify code using the stored TGT, then opens SetSafemailOrBindPhoneNumConfirmActivity
 * with request code 5. Each task lives in a field that is null while idle, which blocks a second
 * concurrent run, and the field is cleared in onPostExecute.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.lsf.lenovoid.analytics.AnalyticsHelper;
import com.lenovo.lsf.lenovoid.accountstore.AccountStore;
import com.lenovo.lsf.lenovoid.bind.LenovoIdServerApi;
import com.lenovo.lsf.lenovoid.util.InputValidator;
import com.lenovo.lsf.lenovoid.util.LoadingDialog;
import com.lenovo.lsf.lenovoid.util.Logger;
import com.lenovo.lsf.lenovoid.util.NetworkUtil;
import com.lenovo.lsf.lenovoid.util.ResourceLookup;

import java.util.ArrayList;
import java.util.List;

public class SetSafemailOrBindPhoneNumActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "SetSafemailOrBindPhoneNumActivity";
    private TextView tv_set_safemail_error_tip;
    private TextView tv_band_account_error_tip;
    private TextView tv_has_band_current_account;
    private TextView tv_drawable_tip;
    private TextView tv_has_band__tip;
    private TextView tv_associated_phone_error_tip;
    private Button clearAccountName;
    private Button btn_send_verify_message, btn_set_safemail_verify, btn_set_unbind;
    private LinearLayout ll_associate_phone_number;
    private LinearLayout ll_set_safemail;
    private LinearLayout ll_has_set;
    private EditText et_set_phone_number;
    private AutoCompleteTextView et_set_safemail_mailbox;
    private ArrayAdapter<String> preAdapter;
    /**
     * Suffixes loaded from the "emails" array resource in setLayoutAndTitle; each one is appended
     * to the typed name to build mailbox suggestions.
     */
    private String[] mailends;

    /**
     * Assigned only in getCustomTitle from the "current_account" extra, yet onCreate and
     * setLayoutAndTitle call contains on it, so getCustomTitle must already have run when they do.
     */
    private String currentAccount;
    private String subPhoneAccount;
    private String subEmailAccount;
    /**
     * One field serves both the phone and the mail check, so only one availability check can run
     * at a time across the two forms.
     */
    private CheckIsCanUseTask checkIsCanUseTask;
    private SetSafemailTask setSafemailTask;
    private AssociatePhoneTask associatedPhoneTask;
    private boolean isBindDeputyAccount;
    private String bindAccountName;
    private UnbindTask unbindTask;
    /**
     * Ticket read from AccountStore's "TgtData" entry for currentAccount just before a task
     * starts; the background methods read this field rather than querying the store themselves.
     */
    private String tgt;
    /**
     * Stored account names that contain "@". The list is created only when currentAccount has no
     * "@", which is the same case in which both listeners that read it are installed.
     */
    private List<String> catchedUsers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceLookup.getResId(this, "layout", "com_lenovo_lsf_activity_set_safemail_and_associate_phone"));
        initViews();
        setLayoutAndTitle();
        setClickListener();
        // Suggestion support is set up only for the safe-mailbox form. It must come before
        // showTipDown, because showTipDown wraps the catchedUsers list that
        // setAutoCompleteTextviewAdapter creates.
        if (!currentAccount.contains("@")) {
            setAutoCompleteTextviewAdapter();
            showTipDown();
        }
    }

    private void setAutoCompleteTextviewAdapter() {
        catchedUsers = new ArrayList<String>();
        String[] users = AccountStore.getInstance().getAccountNames(this);
        // A null or empty result from the store leaves catchedUsers empty, so only the generated
        // suffix suggestions appear.
        if (users != null && users.length != 0) {
            for (String user : users) {
                if (user.contains("@")) {
                    catchedUsers.add(user);
                }
            }
        }
        et_set_safemail_mailbox.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Text cleared through onClearAccountClicked also passes through here and hides
                // the clear button again.
                if(!"".equalsIgnoreCase(s.toString())){
                	clearAccountName.setVisibility(View.VISIBLE);
                }else{
                	clearAccountName.setVisibility(View.INVISIBLE);
                }
                ArrayList<String> tempUsers = new ArrayList<String>();
                String domain = s.toString();
                // Only the part before the first "@" is kept. For example, typing "tom@g" yields
                // the prefix "tom", so partially typed domains are replaced by the full suffixes.
                if(domain.contains("@")){
                	domain = domain.substring(0,s.toString().indexOf("@"));
                }
                for (String mailend : mailends) {
                    tempUsers.add(domain + mailend);
                }
                // The bare prefix goes first, then the prefix joined with each mailends entry in
                // resource order, then every stored email account. For "tom", that gives "tom",
                // "tom"+mailends[0], "tom"+mailends[1], and so on, followed by catchedUsers.
                tempUsers.add(0,domain);
                if(catchedUsers.size()!=0){
                	tempUsers.addAll(catchedUsers);
                }
                // A new adapter is built on every keystroke, so the dropdown always reflects the
                // latest prefix.
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(SetSafemailOrBindPhoneNumActivity.this, ResourceLookup.getResId(SetSafemailOrBindPhoneNumActivity.this, "layout", "com_lenovo_lsf_autocomplete_item"), tempUsers);
                et_set_safemail_mailbox.setAdapter(adapter);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    private void showTipDown() {
        preAdapter = new ArrayAdapter<String>(this, ResourceLookup.getResId(this, "layout", "com_lenovo_lsf_autocomplete_item"),
                catchedUsers);
        et_set_safemail_mailbox.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean hasFoucs) {
                try {
                    // The stored-account list pops up only when the field gains focus while empty
                    // and at least one stored email account exists; once the user types, the
                    // TextWatcher adapter takes over.
                    if (hasFoucs && catchedUsers.size() != 0 && TextUtils.isEmpty(et_set_safemail_mailbox.getText())) {
                        et_set_safemail_mailbox.setAdapter(preAdapter);
                        et_set_safemail_mailbox.showDropDown();
                    }
                } catch (Exception e) {
                    Logger.log(TAG, e.toString());
                }

            }
        });
    }

    private void setClickListener() {
        btn_send_verify_message.setOnClickListener(this);
        btn_set_safemail_verify.setOnClickListener(this);
        btn_set_unbind.setOnClickListener(this);
    }


    /**
     * Chooses email or phone styling depending on whether bindAccountName contains "@", and shows
     * that name as the bound account.
     */
    private void setUnbindLayout() {
        tv_has_band_current_account.setText(bindAccountName);
        if (bindAccountName.contains("@")) {
            tv_drawable_tip.setBackgroundResource(ResourceLookup.getResId(this, "drawable", "unbind_set_safemail_backgroud"));
            tv_has_band__tip.setText(ResourceLookup.getResId(this, "string", "com_lenovo_lsf_string_has_band_safemail"));
        } else {
            tv_drawable_tip.setBackgroundResource(ResourceLookup.getResId(this, "drawable", "unbind_associate_phone_background"));
            tv_has_band__tip.setText(ResourceLookup.getResId(this, "string", "com_lenovo_lsf_string_has_associated_phone"));
        }

    }

    private void setLayoutAndTitle() {
        // The suffixes are loaded before the branch, so they are available whichever panel ends up
        // visible.
        mailends = getResources().getStringArray(ResourceLookup.getResId(this, "array", "emails"));
        // Exactly one of the three panels is left visible: the unbind panel for an existing
        // binding, otherwise the phone form for an "@" account or the mailbox form for any other
        // account.
        if (isBindDeputyAccount) {
            setUnbindLayout();
            ll_has_set.setVisibility(View.VISIBLE);
            ll_associate_phone_number.setVisibility(View.GONE);
            ll_set_safemail.setVisibility(View.GONE);
        } else {
            ll_has_set.setVisibility(View.GONE);
            if (currentAccount.contains("@")) {
                ll_associate_phone_number.setVisibility(View.VISIBLE);
                ll_set_safemail.setVisibility(View.GONE);
            } else {
                ll_associate_phone_number.setVisibility(View.GONE);
                ll_set_safemail.setVisibility(View.VISIBLE);
            }

        }
    }

    private void initViews() {
        // Both extras read here decide the layout: isBindDeputyAccount defaults to false, and
        // bindAccountName is used only by the unbind panel and UnbindTask.
        isBindDeputyAccount = getIntent().getBooleanExtra("isBindDeputyAccount", false);
        tv_set_safemail_error_tip = (TextView) findViewById(ResourceLookup.getResId(this, "id", "tv_set_safemail_error_tip"));//设置安全邮箱错误提示
        tv_associated_phone_error_tip = (TextView) findViewById(ResourceLookup.getResId(this, "id", "tv_associated_phone_error_tip"));//绑定手机号 错误提示
        ll_associate_phone_number = (LinearLayout) findViewById(ResourceLookup.getResId(this, "id", "ll_associate_phone_number"));//绑定手机号布局
        ll_set_safemail = (LinearLayout) findViewById(ResourceLookup.getResId(this, "id", "ll_set_safemail"));//设置安全邮箱布局
        et_set_phone_number = (EditText) findViewById(ResourceLookup.getResId(this, "id", "et_set_phone_number"));//设置绑定手机号账号
        et_set_safemail_mailbox = (AutoCompleteTextView) findViewById(ResourceLookup.getResId(this, "id", "et_set_safemail_mailbox"));//设置安全邮箱
        btn_send_verify_message = (Button) findViewById(ResourceLookup.getResId(this, "id", "btn_send_verify_message"));//发送验证信息
        btn_set_safemail_verify = (Button) findViewById(ResourceLookup.getResId(this, "id", "btn_set_safemail_verify"));//设置安全邮箱
        bindAccountName = getIntent().getStringExtra("bindAccountName");
        ll_has_set = (LinearLayout) findViewById(ResourceLookup.getResId(this, "id", "ll_has_set"));//已经设置的布局
        tv_drawable_tip = (TextView) findViewById(ResourceLookup.getResId(this, "id", "tv_drawable_tip"));//已经设置邮箱和手机号的提示
        tv_has_band__tip = (TextView) findViewById(ResourceLookup.getResId(this, "id", "tv_has_band__tip"));//已经设置邮箱和手机号的提示
        tv_has_band_current_account = (TextView) findViewById(ResourceLookup.getResId(this, "id", "tv_has_band_current_account"));//设置邮箱和手机号
        tv_band_account_error_tip = (TextView) findViewById(ResourceLookup.getResId(this, "id", "tv_band_account_error_tip"));//解除绑定手机号错误提示
        btn_set_unbind = (Button) findViewById(ResourceLookup.getResId(this, "id", "btn_set_unbind"));//解绑按钮
        clearAccountName = (Button) findViewById(id("setothername_clearAccountName"));
    }


    public void onClearAccountClicked(View v){
    	// Clearing the text fires onTextChanged with an empty string, which hides the clear button
    	// and resets the suggestions to the bare suffixes.
    	et_set_safemail_mailbox.setText("");
    }
    private void showErrorTipByAssociatePhone(int content) {
        // Only an INVISIBLE tip is switched to VISIBLE; a tip set to GONE stays hidden even after
        // its text changes.
        if (tv_associated_phone_error_tip.getVisibility() == View.INVISIBLE) {
            tv_associated_phone_error_tip.setVisibility(View.VISIBLE);
        }
        tv_associated_phone_error_tip.setText(content);
    }

    /**
     * Runs after CheckIsCanUseTask succeeds. It re-reads the field, so text edited while the check
     * was running is what receives the code. If any check below fails, associatedPhoneTask stays
     * null and the caller dismisses the loading dialog.
     */
    private void sendVerifyMessage() {
        subPhoneAccount = et_set_phone_number.getText().toString().trim();
        if (TextUtils.isEmpty(subPhoneAccount)) {
            showErrorTipByAssociatePhone(ResourceLookup.getResId(this, "string", "com_lenovo_lsf_string_empty_phone_number"));
            return;
        }
        if (!InputValidator.isPhoneNumber(subPhoneAccount)) {
            showErrorTipByAssociatePhone(ResourceLookup.getResId(this, "string", "com_lenovo_lsf_string_account_pattern_is_wrong"));
            return;
        }
        if (!NetworkUtil.isNetworkAvailable(this)) {
            showErrorTipByAssociatePhone(ResourceLookup.getResId(this, "string", "com_lenovo_lsf_string_no_net_work"));
            return;
        }
        tv_associated_phone_error_tip.setText("");
        // A task already in flight makes repeated requests no-ops until its onPostExecute clears
        // the field.
        if (associatedPhoneTask == null) {
            // The TGT is refreshed right before the task starts so that doInBackground uses the
            // ticket currently stored for this account.
            tgt = AccountStore.getInstance().getUserInfo(this, "TgtData", currentAccount);
            associatedPhoneTask = new AssociatePhoneTask();
            associatedPhoneTask.execute();
        }


    }

    private void showErrorTipBySetSafemail(int content) {
        if (tv_set_safemail_error_tip.getVisibility() == View.INVISIBLE) {
            tv_set_safemail_error_tip.setVisibility(View.VISIBLE);
        }
        tv_set_safemail_error_tip.setText(content);
    }

    /**
     * Mailbox counterpart of sendVerifyMessage: same re-read and re-validation, with errors shown
     * under the mailbox field and SetSafemailTask as the follow-up.
     */
    private void sendVerifyMail() {
        subEmailAccount = et_set_safemail_mailbox.getText().toString().trim();
        if (TextUtils.isEmpty(subEmailAccount)) {
            showErrorTipBySetSafemail(ResourceLookup.getResId(this, "string", "com_lenovo_lsf_string_account_is_empty"));
            return;
        }
        if (!InputValidator.isEmail(subEmailAccount)) {
            showErrorTipBySetSafemail(ResourceLookup.getResId(this, "string", "com_lenovo_lsf_string_email_patter_is_wrong"));
            return;
        }
        if (!NetworkUtil.isNetworkAvailable(this)) {
            showErrorTipBySetSafemail(ResourceLookup.getResId(this, "string", "com_lenovo_lsf_string_no_net_work"));
            return;
        }
        tv_set_safemail_error_tip.setText("");
        if (setSafemailTask == null) {
            tgt = AccountStore.getInstance().getUserInfo(this, "TgtData", currentAccount);
            setSafemailTask = new SetSafemailTask();
            setSafemailTask.execute();
        }
    }

    /**
     * The network check is done by onClick before this call; the null guard allows only one unbind
     * request at a time.
     */
    private void unbindAccount() {
        if (unbindTask == null) {
            unbindTask = new UnbindTask();
            unbindTask.execute();
        }
    }

    /**
     * Removes the existing binding. onPreExecute runs on the UI thread before doInBackground, so
     * the tgt it loads is the one sent to the server.
     */
    private class UnbindTask extends AsyncTask<Void, Void, Integer> {


        @Override
        protected Integer doInBackground(Void... params) {
            // Sends the bound sub-account name with "+86" as the country code.
            return LenovoIdServerApi.unbindAccount(
                    SetSafemailOrBindPhoneNumActivity.this, tgt, bindAccountName,
                    "+86");
        }

        @Override
        protected void onPreExecute() {
            tgt = AccountStore.getInstance().getUserInfo(SetSafemailOrBindPhoneNumActivity.this, "TgtData", currentAccount);
            LoadingDialog.showLoading(SetSafemailOrBindPhoneNumActivity.this, ResourceLookup.getResId(SetSafemailOrBindPhoneNumActivity.this, "string", "com_lenovo_lsf_string_is_unbanding"));
        }

        @Override
        protected void onPostExecute(Integer result) {
            // The field is cleared first so the user can retry after a failure.
            unbindTask = null;
            LoadingDialog.dismissLoading();
            int ret = result.intValue();
            // Zero is the only result treated as success, and it closes the screen; any other code
            // shows the failure text on the unbind tip.
            if (ret == 0) {
                finish();
            } else {
                tv_band_account_error_tip.setText(ResourceLookup.getResId(SetSafemailOrBindPhoneNumActivity.this, "string", "com_lenovo_lsf_string_bind_failure"));
            }
        }
    }

    /**
     * Views are matched by looking up each resource id by name at click time, because ids are
     * resolved through ResourceLookup rather than the generated R class.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceLookup.getResId(this, "id", "tv_set_safemail_back")) {
            finish();
        } else if (id == ResourceLookup.getResId(this, "id", "btn_send_verify_message")) {
            checkPhoneAccount();
        } else if (id == ResourceLookup.getResId(this, "id", "btn_set_safemail_verify")) {
            checkMailAccount();
        } else if (id == ResourceLookup.getResId(this, "id", "btn_set_unbind")) {
            // Unbinding has no input to validate, so only connectivity is checked before the task
            // starts.
            if (!NetworkUtil.isNetworkAvailable(this)) {
                tv_band_account_error_tip.setText(ResourceLookup.getResId(SetSafemailOrBindPhoneNumActivity.this, "string", "com_lenovo_lsf_string_no_net_work"));
                return;
            }
            unbindAccount();
        }
    }

    /**
     * Checks run in order (empty, email format, network), and only the first failure is shown.
     * sendVerifyMail repeats these checks after the server check returns.
     */
    private void checkMailAccount() {
        subEmailAccount = et_set_safemail_mailbox.getText().toString().trim();
        if (TextUtils.isEmpty(subEmailAccount)) {
            showErrorTipBySetSafemail(ResourceLookup.getResId(this, "string", "com_lenovo_lsf_string_account_is_empty"));
            return;
        }
        if (!InputValidator.isEmail(subEmailAccount)) {
            showErrorTipBySetSafemail(ResourceLookup.getResId(this, "string", "com_lenovo_lsf_string_email_patter_is_wrong"));
            return;
        }
        if (!NetworkUtil.isNetworkAvailable(this)) {
            showErrorTipBySetSafemail(ResourceLookup.getResId(this, "string", "com_lenovo_lsf_string_no_net_work"));
            return;
        }
        // The old error text is cleared only when a check actually starts, not when a check is
        // already running.
        if (checkIsCanUseTask == null) {
            tv_set_safemail_error_tip.setText("");
            checkIsCanUseTask = new CheckIsCanUseTask(et_set_safemail_mailbox.getText().toString().trim(), false);
            checkIsCanUseTask.execute();
        }
    }

    /**
     * Phone counterpart of checkMailAccount, with the phone-number format check and errors shown
     * under the phone field.
     */
    private void checkPhoneAccount() {
        subPhoneAccount = et_set_phone_number.getText().toString().trim();
        if (TextUtils.isEmpty(subPhoneAccount)) {
            showErrorTipByAssociatePhone(ResourceLookup.getResId(this, "string", "com_lenovo_lsf_string_empty_phone_number"));
            return;
        }
        if (!InputValidator.isPhoneNumber(subPhoneAccount)) {
            showErrorTipByAssociatePhone(ResourceLookup.getResId(this, "string", "com_lenovo_lsf_string_account_pattern_is_wrong"));
            return;
        }
        if (!NetworkUtil.isNetworkAvailable(this)) {
            showErrorTipByAssociatePhone(ResourceLookup.getResId(this, "string", "com_lenovo_lsf_string_no_net_work"));
            return;
        }
        if (checkIsCanUseTask == null) {
            tv_associated_phone_error_tip.setText("");
            checkIsCanUseTask = new CheckIsCanUseTask(et_set_phone_number.getText().toString().trim(), true);
            checkIsCanUseTask.execute();
        }
    }

    /**
     * 用于检测绑定手机/邮箱是否可用
     */
    private class CheckIsCanUseTask extends AsyncTask<Void, Void, Boolean> {
        private String subAccount;
        private boolean isSendSmsCaptcha;

        public CheckIsCanUseTask(String subAccount, boolean isSendSmsCaptcha) {
            this.subAccount = subAccount;
            this.isSendSmsCaptcha = isSendSmsCaptcha;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // True means the server reports the sub-account as free to bind; false is reported to
            // the user as an existing user name.
            return LenovoIdServerApi.isAccountCanUse(SetSafemailOrBindPhoneNumActivity.this, subAccount);
        }

        @Override
        protected void onPreExecute() {
            LoadingDialog.showLoading(SetSafemailOrBindPhoneNumActivity.this, ResourceLookup.getResId(SetSafemailOrBindPhoneNumActivity.this, "string", "com_lenovo_lsf_string_sending_captch"));
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The field is cleared before the follow-up starts, so a new check can begin as soon
            // as this one has reported.
            checkIsCanUseTask = null;
            boolean ret = result.booleanValue();
            // On success the loading dialog is left open while a follow-up verify-code task runs;
            // that task dismisses it in its own onPostExecute. Otherwise it is dismissed here.
            if (ret) {
                if (isSendSmsCaptcha) {
                    AnalyticsHelper.trackAction("lenovoid_bindname", "clk_bind_name_phone");
                    sendVerifyMessage();
                    if (associatedPhoneTask == null) {
                        LoadingDialog.dismissLoading();
                    }
                } else {
                    AnalyticsHelper.trackAction("lenovoid_bindname", "clk_bind_name_mail");
                    sendVerifyMail();
                    if (setSafemailTask == null) {
                        LoadingDialog.dismissLoading();
                    }
                }
            } else {
                LoadingDialog.dismissLoading();
                if (isSendSmsCaptcha) {
                    showErrorTipByAssociatePhone(ResourceLookup.getResId(SetSafemailOrBindPhoneNumActivity.this, "string", "com_lenovo_lsf_string_username_has_exist"));
                } else {
                    showErrorTipBySetSafemail(ResourceLookup.getResId(SetSafemailOrBindPhoneNumActivity.this, "string", "com_lenovo_lsf_string_username_has_exist"));
                }
            }

        }
    }


    /**
     * Has no onPreExecute of its own; it relies on the loading dialog left open by
     * CheckIsCanUseTask and dismisses it on completion.
     */
    private class SetSafemailTask extends AsyncTask<Void, Void, Integer> {

        @Override
        protected Integer doInBackground(Void... params) {
            // Requests a verify code for the mailbox with the fixed arguments 5 and "+86" and the
            // TGT loaded by sendVerifyMail.
            return LenovoIdServerApi.getVerifyCode(SetSafemailOrBindPhoneNumActivity.this, subEmailAccount,
                    5, "+86", tgt);
        }

        @Override
        protected void onPostExecute(Integer result) {
            setSafemailTask = null;
            LoadingDialog.dismissLoading();
            int ret = result.intValue();
            // Zero opens the confirm screen. 135 shows the invalid-parameter message, and any
            // other code shows the generic failure to get a captcha.
            if (ret == 0) {
                Intent intent = new Intent(SetSafemailOrBindPhoneNumActivity.this, SetSafemailOrBindPhoneNumConfirmActivity.class);
                intent.putExtra("currentAccount", currentAccount);
                intent.putExtra("subAccount", subEmailAccount);
                // Request code 5 is what onActivityResult matches to close this screen when the
                // confirm screen finishes.
                startActivityForResult(intent, 5);
            } else if (ret == 135) {
                showErrorTipBySetSafemail(ResourceLookup.getResId(SetSafemailOrBindPhoneNumActivity.this, "string", "com_lenovo_lsf_string_invalid_param_request"));
            } else {
                showErrorTipBySetSafemail(ResourceLookup.getResId(SetSafemailOrBindPhoneNumActivity.this, "string", "com_lenovo_lsf_string_failed_get_captcha"));
            }
        }
    }

    /**
     * Phone counterpart of SetSafemailTask: same call and result handling, but it uses
     * subPhoneAccount and shows errors under the phone field.
     */
    private class AssociatePhoneTask extends AsyncTask<Void, Void, Integer> {

        @Override
        protected Integer doInBackground(Void... params) {
            return LenovoIdServerApi.getVerifyCode(SetSafemailOrBindPhoneNumActivity.this, subPhoneAccount,
                    5, "+86", tgt);
        }

        @Override
        protected void onPostExecute(Integer result) {
            LoadingDialog.dismissLoading();
            associatedPhoneTask = null;
            int ret = result.intValue();
            if (ret == 0) {
                Intent intent = new Intent(SetSafemailOrBindPhoneNumActivity.this, SetSafemailOrBindPhoneNumConfirmActivity.class);
                intent.putExtra("currentAccount", currentAccount);
                intent.putExtra("subAccount", subPhoneAccount);
                startActivityForResult(intent, 5);
            } else if (ret == 135) {
                showErrorTipByAssociatePhone(ResourceLookup.getResId(SetSafemailOrBindPhoneNumActivity.this, "string", "com_lenovo_lsf_string_invalid_param_request"));
            } else {
                showErrorTipByAssociatePhone(ResourceLookup.getResId(SetSafemailOrBindPhoneNumActivity.this, "string", "com_lenovo_lsf_string_failed_get_captcha"));
            }
        }
    }

    @Override
    public String getCustomTitle() {
        // This is the only place currentAccount is assigned. An account containing "@" gets the
        // phone-association title, and any other account gets the safe-mailbox title, matching the
        // panel chosen in setLayoutAndTitle.
        currentAccount = getIntent().getStringExtra("current_account");
        return currentAccount.contains("@") ? getString(ResourceLookup.getResId(this, "string", "com_lenovo_lsf_string_associated_with_phone_number")) : getString(ResourceLookup.getResId(this, "string", "com_lenovo_lsf_string_set_safemail"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the confirm screen started with request code 5 that returns result code 6 closes
        // this screen; any other result leaves it open for another attempt.
        if (requestCode == 5 && resultCode == 6) {
            finish();
        }
    }

}
