/*
 * Runs a three-step account rename inside one activity by stacking fragment views that it drives
 * by hand in a shared container. setUpFragment calls each fragment's lifecycle methods itself,
 * appends the view and hides the earlier ones; the back handlers pop the top step and show the one
 * beneath. Step one validates the new email or phone, checks that it can be used and requests a
 * code; step two checks the entered code; step three takes the password and posts the change,
 * after which LoginTask logs out the old name and logs in with the new one. The steps share data
 * through the activity fields newAccount, verifyCode, password and rid.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.lsf.lenovoid.analytics.AnalyticsHelper;
import com.lenovo.lsf.lenovoid.accountstore.AccountStore;
import com.lenovo.lsf.lenovoid.bind.LenovoIdServerApi;
import com.lenovo.lsf.lenovoid.bind.LoginInfo;
import com.lenovo.lsf.lenovoid.userauth.NormalSingleUserAuthHelper;
import com.lenovo.lsf.lenovoid.util.AppUtils;
import com.lenovo.lsf.lenovoid.util.DialogUtil;
import com.lenovo.lsf.lenovoid.util.InputValidator;
import com.lenovo.lsf.lenovoid.util.LoadingDialog;
import com.lenovo.lsf.lenovoid.util.Logger;
import com.lenovo.lsf.lenovoid.util.NetworkUtil;
import com.lenovo.lsf.lenovoid.util.ResourceLookup;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 账号改名
 */
public class UpdateAccountNameActivity extends BaseActivity {

    private static final String TAG = "UpdateAccountNameActivity";
    /**
     * Stack of step fragments in the order they were shown; the last entry is the visible step,
     * and a size above one means back goes to an earlier step instead of leaving the activity.
     */
    private ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();
    /**
     * Current account name taken from the intent; whether it contains "@" decides email mode or
     * phone mode in steps one and two, and it keys the stored ticket lookups.
     */
    private String mAccountname;
    /**
     * Label for the resend button, loaded once in onCreate so that CountDown can append the
     * remaining seconds to it.
     */
    private String resend = null;
    /**
     * The new name, first set in step one's input check and then replaced by the value the code
     * task was started with; steps two and three and LoginTask read it from here.
     */
    private String newAccount;
    /**
     * Filled by step two's input check and sent with the rename in CommitTask.
     */
    private String verifyCode;
    /**
     * Filled by step three's input check and used both for the rename and for the login that
     * follows it.
     */
    private String password;
    /**
     * Set in LoginTask.onPreExecute and passed to the login call in doInBackground.
     */
    private String rid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Super runs first so that BaseActivity can set up the container before setUpFragment asks
        // for it.
        super.onCreate(savedInstanceState);
        mAccountname = getIntent().getStringExtra("current_account");
        // Resolved by name through ResourceLookup, not through a generated R field.
        resend = getString(ResourceLookup.getResId(this, "string",
                "com_lenovo_lsf_string_resend"));
        // Step one is pushed onto an empty list, so it skips the slide-in animation.
        Fragment firstStep = new FirstStepFragment();
        setUpFragment(firstStep);
    }

    private String getCurrentAccount() {
        return mAccountname;
    }

    /**
     * The fragment is never handed to a FragmentManager. Its lifecycle methods are called
     * directly, and the order matters: onCreateView must run before onActivityCreated because each
     * step's findViewById reads the view field that onCreateView sets. After a step is added,
     * every container child except the last is hidden. For example, pushing step two makes two
     * children, and the loop hides index 0, which is step one.
     */
    private void setUpFragment(Fragment fragment) {
        fragment.onAttach(this);
        fragment.onCreate(null);

        ViewGroup container = getContainer();
        fragment.onCreateView(getLayoutInflater(), container, null);
        fragment.onActivityCreated(null);
        // getView is overridden in every step to return its own inflated view, because no fragment
        // manager tracks it.
        View child = fragment.getView();

        // Only steps after the first slide in from the right edge.
        if (fragmentList.size() > 0) {
            child.startAnimation(getInAnimation(true));
        }

        container.addView(child);
        fragmentList.add(fragment);

        if (container.getChildCount() > 1) {
            for (int i = 0; i < container.getChildCount() - 1; i++) {
                container.getChildAt(i).setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onBackClicked(View v) {
        // The top step is popped from the list at once, but its view stays in the container until
        // the out animation ends and its listener removes the last child. onDestroy runs first so
        // that step two can unregister its SMS receiver. The previous step is then made visible
        // again.
        if (fragmentList.size() > 1) {
            Fragment frag = fragmentList.remove(fragmentList.size() - 1);
            frag.onDestroy();
            frag.getView().startAnimation(getOutAnimation(false));

            Fragment frag1 = fragmentList.get(fragmentList.size() - 1);
            frag1.getView().setVisibility(View.VISIBLE);
        } else {
            super.onBackClicked(v);
        }
    }

    @Override
    public void onBackPressed() {
        // Same pop logic as onBackClicked, for the hardware back key; with only step one left it
        // falls through to the default and leaves the activity.
        if (fragmentList.size() > 1) {
            Fragment frag = fragmentList.remove(fragmentList.size() - 1);
            frag.onDestroy();

            frag.getView().startAnimation(getOutAnimation(false));

            Fragment frag1 = fragmentList.get(fragmentList.size() - 1);
            frag1.getView().setVisibility(View.VISIBLE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Lets any steps still on the stack release their resources, such as step two's SMS
        // receiver.
        for (Fragment fragment : fragmentList) {
            fragment.onDestroy();
        }
        super.onDestroy();
    }

    /**
     * The back handlers call this with false: the view slides right by its own width over 30 ms,
     * and the end listener removes the container's last child, which is the popped step's view.
     * The true branch scales from half size and has no listener.
     */
    private Animation getOutAnimation(boolean open) {
        Animation ani;
        if (open) {
            ani = new ScaleAnimation(0.5f, 1.0f, 0.5f, 1.0f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f
            );
        } else {
            ani = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 1.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f
            );

            ani.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    ViewGroup group = getContainer();
                    // Removes whichever view is last when the animation ends; this matches the
                    // popped step because new steps are appended at the end.
                    group.removeViewAt(group.getChildCount() - 1);
                }
            });
        }

        ani.setDuration(30);
        return ani;
    }

    /**
     * setUpFragment calls this with true, a 30 ms slide from one view-width to the right into
     * place; the false branch scales down to half size around the centre.
     */
    private Animation getInAnimation(boolean open) {
        Animation ani;
        if (open) {
            ani = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 1.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f
            );
        } else {
            ani = new ScaleAnimation(1.0f, 0.5f, 1.0f, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f
            );
        }
        ani.setDuration(30);
        return ani;
    }

    @Override
    public String getCustomTitle() {
        // The title string comes from BaseActivity's stringInternal lookup by short name.
        return getString(stringInternal("title_update_account_name"));
    }

    /**
     * 第一步
     */
    private class FirstStepFragment extends Fragment implements View.OnClickListener {

        /**
         * Inflated in onCreateView and returned by getView; every findViewById here reads from it.
         */
        private View view;
        private EditText newAccountEText;
        private Button nextButton;
        private ProgressDialog progressDialog;
        /**
         * Non-null while a code request is in flight; the null checks stop repeated taps from
         * starting a second task.
         */
        private GetFirstSMSVerifyCodeTask codeTask;
        private CheckIsCanUseTask checkIsCanUseTask;
        private TextView curAccountTView;
        private TextView errorTView;
        private TextView curAccountTipTView;
        private TextView newAccountTipTView;

        @Override
        public LayoutInflater getLayoutInflater(Bundle savedInstanceState) {
            return UpdateAccountNameActivity.this.getLayoutInflater();
        }

        @Override
        public View getView() {
            return view;
        }

        private View findViewById(int id) {
            return view.findViewById(id);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            // Runs after onCreateView, so the view is already inflated; the ids are looked up by
            // name through the activity.
            newAccountEText = (EditText) findViewById(id("new_account_etext"));

            nextButton = (Button) findViewById(id("next_btn"));
            nextButton.setOnClickListener(this);

            curAccountTView = (TextView) findViewById(id("current_account"));
            curAccountTView.setText(getCurrentAccount());

            errorTView = (TextView) findViewById(id("error_msg"));

            curAccountTipTView = (TextView) findViewById(id("cur_account_tip_tview"));
            newAccountTipTView = (TextView) findViewById(id("new_account_tip_tview"));

            //判断账号类型
            if (mAccountname.contains("@")) {
                curAccountTipTView.setText(ResourceLookup.getResId(UpdateAccountNameActivity.this, "string", "com_lenovo_lsf_string_current_email"));
                newAccountTipTView.setText(ResourceLookup.getResId(UpdateAccountNameActivity.this, "string", "com_lenovo_lsf_string_please_input_new_email"));
                newAccountEText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            } else {
                curAccountTipTView.setText(ResourceLookup.getResId(UpdateAccountNameActivity.this, "string", "com_lenovo_lsf_string_current_phone_number"));
                newAccountTipTView.setText(ResourceLookup.getResId(UpdateAccountNameActivity.this, "string", "com_lenovo_lsf_string_please_input_new_phone_number"));
                newAccountEText.setInputType(InputType.TYPE_CLASS_PHONE);
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            view = inflater.inflate(
                    layout("com_lenovo_lsf_activity_update_account_name_step1"),
                    container, false);
            return view;
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == UpdateAccountNameActivity.this.id("next_btn")) {
                // The analytics event and the server checks run only after local validation
                // passes; the error text is cleared first so that an old message does not stay on
                // screen.
                if (checkInputAndNetwork()) {
                    errorTView.setText("");
                    AnalyticsHelper.trackAction("lenovoid_updatename", "clk_update_name");
                    checkAccountIsRigisted();
                }
            }
        }

        /**
         * The progress dialog is created on first use and reused on later taps. It stays open
         * through the usability check and the code request, and GetFirstSMSVerifyCodeTask closes
         * it. If the name is rejected, the dialog is dismissed and set to null, so the next tap
         * builds a new one.
         */
        private void checkAccountIsRigisted() {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(UpdateAccountNameActivity.this);
                DialogUtil.showLoadingDialog(getBaseContext(), progressDialog,
                        UpdateAccountNameActivity.this.getString(ResourceLookup.getResId(UpdateAccountNameActivity.this, "string",
                                "com_lenovo_lsf_string_getting_captcha_with_point")));
            } else {
                progressDialog.show();
            }
            if (checkIsCanUseTask == null) {
                checkIsCanUseTask = new CheckIsCanUseTask();
                checkIsCanUseTask.execute();
            }
        }

        /**
         * Passes newAccount as the task parameter; SmsVerifyCodeTask keeps it and returns it
         * through getAccountName.
         */
        private void getVerifyCode() {
            if (codeTask == null) {
                codeTask = new GetFirstSMSVerifyCodeTask();
                codeTask.execute(newAccount);
            }
        }

        /**
         * Checks run in order and stop at the first failure: empty input, then email or phone
         * format for the current mode, then network. Each failure shows its own message. As a side
         * effect newAccount holds the raw text even when a check fails.
         */
        private boolean checkInputAndNetwork() {
            newAccount = newAccountEText.getText().toString();
            if (TextUtils.isEmpty(newAccount)) {
                errorTView.setText(ResourceLookup.getResId(UpdateAccountNameActivity.this, "string",
                        "com_lenovo_lsf_string_account_is_empty"));
                return false;
            }
            if (mAccountname.contains("@")) {
                //判断邮箱地址是否合法
                if (!InputValidator.isValidEmail(newAccount)) {
                    errorTView.setText(ResourceLookup.getResId(UpdateAccountNameActivity.this, "string",
                            "com_lenovo_lsf_string_account_pattern_is_wrong"));
                    return false;
                }
            } else {
                //判断手机号码合法性
                if (!InputValidator.isValidPhone(newAccount)) {
                    errorTView.setText(ResourceLookup.getResId(UpdateAccountNameActivity.this, "string",
                            "com_lenovo_lsf_string_account_pattern_is_wrong"));
                    return false;
                }
            }
            if (!NetworkUtil.isNetworkAvailable(UpdateAccountNameActivity.this)) {
                errorTView.setText(ResourceLookup.getResId(UpdateAccountNameActivity.this, "string",
                        "com_lenovo_lsf_string_no_net_work"));
                return false;
            }
            return true;
        }

        /**
         * Pushes step two on top; step one's view stays in the container but is hidden by
         * setUpFragment.
         */
        private void gotoSecond() {
            Fragment second = new SecondStepFragment();
            setUpFragment(second);
        }

        @Override
        public void onDestroy() {

        }

        @Override
        public void startActivity(Intent intent) {
            UpdateAccountNameActivity.this.startActivity(intent);
        }

        private class CheckIsCanUseTask extends AsyncTask<Void, Void, Boolean> {
            @Override
            protected Boolean doInBackground(Void... params) {
                // Reads the edit text again instead of newAccount; it returns true when the server
                // reports that the name can be used.
                return LenovoIdServerApi.isAccountCanUse(UpdateAccountNameActivity.this,
                        newAccountEText.getText().toString());
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // Cleared first so that a later tap can start a new check whether this one passed
                // or failed.
                checkIsCanUseTask = null;
                boolean ret = result;
                if (ret) {
                    // On success the same progress dialog stays up while the verification code is
                    // requested.
                    getVerifyCode();
                } else {
                    progressDialog.dismiss();
                    progressDialog = null;
                    errorTView.setText(ResourceLookup.getResId(UpdateAccountNameActivity.this, "string",
                            "com_lenovo_lsf_string_username_has_exist"));
                }
            }
        }

        /**
         * 获取第一步验证码
         */
        private class GetFirstSMSVerifyCodeTask extends SmsVerifyCodeTask {
            @Override
            protected void onPreExecute() {
                // The stored ticket for the current account is loaded on the UI thread before
                // doInBackground sends it with the code request.
                tgt = AccountStore.getInstance().getUserInfo(
                        UpdateAccountNameActivity.this, "TgtData", mAccountname);

            }

            @Override
            protected void onPostExecute(Integer result) {
                codeTask = null;
                // A failure while dismissing is only logged, so that the step still moves on or
                // shows its error.
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                    Logger.log(TAG, e.toString());
                }
                progressDialog = null;
                // 0 is the success code from getVerifyCode. newAccount is reset to the value the
                // task was started with before step two shows it.
                if (result == 0) {
                    newAccount = getAccountName();
                    gotoSecond();
                } else {
                    errorTView.setText(getString(
                            ResourceLookup.getResId(UpdateAccountNameActivity.this, "string",
                                    "com_lenovo_lsf_error_verifycode_exception")));
                }
            }
        }
    }

    /**
     * 第二步
     */

    private class SecondStepFragment extends Fragment implements View.OnClickListener {

        private View view;
        private EditText verifyCodeEText;
        private Button verifyCodeButton;
        private Button commitButton;
        private TextView errorMessage;
        /**
         * Created once in onActivityCreated; its callback writes any received code into the code
         * field. It is registered in resend and unregistered in onDestroy.
         */
        private LenovoSMSReceiver smsReceiver;
        private GetSecondSMSVerifyCodeTask getSMSVerifyCodeTask;
        private TextView sendStateTView;
        private TextView sendNewAccountTView;

        public SecondStepFragment() {
        }

        @Override
        public LayoutInflater getLayoutInflater(Bundle savedInstanceState) {
            return UpdateAccountNameActivity.this.getLayoutInflater();
        }

        @Override
        public View getView() {
            return view;
        }

        private View findViewById(int id) {
            return view.findViewById(id);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            verifyCodeEText = (EditText) findViewById(id("verify_code_etext"));

            verifyCodeButton = (Button) findViewById(id("verify_code_btn"));
            verifyCodeButton.setOnClickListener(this);

            commitButton = (Button) findViewById(id("commit_btn"));
            commitButton.setOnClickListener(this);

            errorMessage = (TextView) findViewById(id("error_msg"));

            sendStateTView = (TextView) findViewById(id("send_state_tview"));
            sendNewAccountTView = (TextView) findViewById(id("new_account_tview"));

            if (smsReceiver == null) {
                smsReceiver = new LenovoSMSReceiver(UpdateAccountNameActivity.this,
                        new LenovoSMSReceiver.SmsVerifyCodeReceiver() {
                            @Override
                            public void onReceive(String verifyCode) {
                                // Guards against a callback that arrives before the field is
                                // bound.
                                if (verifyCodeEText != null)
                                    verifyCodeEText.setText(verifyCode);
                            }
                        });
            }
            // Step one has already sent a code by the time this step appears, so the countdown
            // starts at once and resend stays disabled until it finishes.
            showSendStateTip();
            startCountDown();
        }

        private void startCountDown() {
            // Resend stays off while the timer runs, and commit is enabled; CountDown.onFinish
            // turns resend back on.
            verifyCodeButton.setEnabled(false);
            commitButton.setEnabled(true);
            new CountDown(verifyCodeButton).start();
        }

        private void showSendStateTip() {
            // Shows where the code went, using the same "@" test on the current account as step
            // one.
            sendNewAccountTView.setText(newAccount);
            if (mAccountname.contains("@")) {
                sendStateTView.setText(stringInternal("verifycode_sended_to_email"));
            } else {
                sendStateTView.setText(stringInternal("verifycode_sended_to_phone"));
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            view = inflater.inflate(
                    layout("com_lenovo_lsf_activity_update_account_name_step2"),
                    container, false);
            return view;
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == UpdateAccountNameActivity.this.id("verify_code_btn")) {
                acquireVerifyCode();
            } else if (id == UpdateAccountNameActivity.this.id("commit_btn")) {
                // Only a code that passes local checks is sent for server checking, together with
                // the new name; a valid result moves on to step three in onPostExecute.
                if (checkInputAndNetwork()) {
                    new CheckVerifyCodeValidTask().checkVerifyCode(newAccount,
                            4, verifyCode, "+86");
                }
            }
        }

        private void acquireVerifyCode() {
            resend();
        }

        private void resend() {
            // A second tap while a request is in flight sends nothing more but still calls regist
            // on the receiver again.
            if (getSMSVerifyCodeTask == null) {
                getSMSVerifyCodeTask = new GetSecondSMSVerifyCodeTask();
                getSMSVerifyCodeTask.execute(newAccount);
            }
            if (smsReceiver != null) {
                smsReceiver.regist();
            }
        }

        /**
         * Checks run in order and stop at the first failure: empty code, then code format, then
         * network. verifyCode is stored before any check runs.
         */
        private boolean checkInputAndNetwork() {
            verifyCode = verifyCodeEText.getText().toString();
            if (TextUtils.isEmpty(verifyCode)) {
                errorMessage.setText(ResourceLookup.getResId(UpdateAccountNameActivity.this, "string",
                        "com_lenovo_lsf_string_captcha_is_empty"));
                return false;
            }
            if (!InputValidator.isValidCaptcha(verifyCode)) {
                errorMessage.setText(ResourceLookup.getResId(UpdateAccountNameActivity.this, "string",
                        "com_lenovo_lsf_string_captcha_pattern_is_wrong"));
                return false;
            }
            if (!NetworkUtil.isNetworkAvailable(UpdateAccountNameActivity.this)) {
                errorMessage.setText(ResourceLookup.getResId(UpdateAccountNameActivity.this, "string",
                        "com_lenovo_lsf_string_no_net_work"));
                return false;
            }
            return true;
        }

        @Override
        public void onDestroy() {
            // Unregisters and drops the receiver so that it stops filling this step's field; both
            // back handlers and the activity's onDestroy call this.
            if (smsReceiver != null) {
                smsReceiver.unRegist();
                smsReceiver = null;
            }
        }

        private class CheckVerifyCodeValidTask extends CheckVerifyCodeTask {
            @Override
            protected void onPreExecute() {
                LoadingDialog.showLoading(UpdateAccountNameActivity.this, ResourceLookup.getResId(UpdateAccountNameActivity.this, "string",
                        "com_lenovo_lsf_string_captcha_checking"));
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // A true result means the code was accepted, and commit pushes step three;
                // otherwise the step stays open with an error.
                LoadingDialog.dismissLoading();
                if (result) {
                    commit();
                } else {
                    errorMessage.setText(ResourceLookup.getResId(UpdateAccountNameActivity.this, "string",
                            "com_lenovo_lsf_string_wrong_captcha"));
                }
            }
        }

        /**
         * 获取修改帐户接口验证码
         */
        private class GetSecondSMSVerifyCodeTask extends SmsVerifyCodeTask {
            @Override
            protected void onPreExecute() {
                // Like step one, it reads the stored ticket and also disables resend at once,
                // before the loading dialog appears.
                tgt = AccountStore.getInstance().getUserInfo(UpdateAccountNameActivity.this, "TgtData", mAccountname);
                verifyCodeButton.setEnabled(false);
                LoadingDialog.showLoading(UpdateAccountNameActivity.this, ResourceLookup.getResId(UpdateAccountNameActivity.this, "string",
                        "com_lenovo_lsf_string_getting_captcha"));
            }

            @Override
            protected void onPostExecute(Integer result) {
                LoadingDialog.dismissLoading();
                // On success the countdown restarts, which keeps resend disabled; on failure
                // resend is enabled again at once so that the user can retry.
                getSMSVerifyCodeTask = null;
                if (result == 0) {
                    startCountDown();
                } else {
                    verifyCodeButton.setEnabled(true);
                    errorMessage.setText(
                            UpdateAccountNameActivity.this.getString(ResourceLookup.getResId(
                                    UpdateAccountNameActivity.this, "string",
                                    "com_lenovo_lsf_string_failed_get_captcha"))
                    );
                }

            }
        }

        /**
         * Pushes the password step; steps one and two stay hidden underneath.
         */
        private void commit() {
            Fragment t = new ThirdStepFragment();
            setUpFragment(t);
        }
    }

    /**
     * 第三步
     */
    private class ThirdStepFragment extends Fragment implements View.OnClickListener {

        private View view;
        private EditText passwordEText;
        private Button commitButton;
        private ProgressDialog progressDialog;
        private CommitTask commitTask;
        /**
         * Read in CommitTask.onPreExecute and sent with the rename request.
         */
        private String tgt;
        private TextView errorMessage;
        private ImageView visiblePassword;
        /**
         * Tracks which icon to show; it flips separately from the field's input type, which is
         * tested directly.
         */
        private boolean ispasswordVisible = false;

        public ThirdStepFragment() {
        }

        @Override
        public LayoutInflater getLayoutInflater(Bundle savedInstanceState) {
            return UpdateAccountNameActivity.this.getLayoutInflater();
        }

        @Override
        public View getView() {
            return view;
        }

        private View findViewById(int id) {
            return view.findViewById(id);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            passwordEText = (EditText) findViewById(id("password_etext"));

            commitButton = (Button) findViewById(id("commit_btn"));
            commitButton.setOnClickListener(this);

            errorMessage = (TextView) findViewById(id("error_msg"));
            visiblePassword = (ImageView) findViewById(id
                    ("show_password"));
            visiblePassword.setOnClickListener(this);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            view = inflater.inflate(
                    layout("com_lenovo_lsf_activity_update_account_name_step3"),
                    container, false);
            return view;
        }

        @Override
        public void onClick(View v) {
            // While a commit is running, every click is ignored, including the show-password
            // toggle.
            if (commitTask != null) {
                return;
            }

            int id = v.getId();
            if (id == id("commit_btn")) {
                if (checkInputAndNetwork()) {
                    commit();
                }
            } else if (id == id("show_password")) {
                togglePasswordInputType();
            }
        }

        /**
         * The input type alone decides the toggle: exact plain text becomes masked, and any other
         * type becomes plain. For example, if the layout starts the field as masked, the first tap
         * shows the text and sets the flag to true, which shows the hide icon. The cursor is moved
         * back to the end after the type change.
         */
        private void togglePasswordInputType() {
            ispasswordVisible = !ispasswordVisible;
            if (passwordEText.getInputType() == InputType.TYPE_CLASS_TEXT) {
                passwordEText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            } else {
                passwordEText.setInputType(InputType.TYPE_CLASS_TEXT);
            }
            if (ispasswordVisible) {
                visiblePassword.setBackgroundResource(ResourceLookup.getResId(UpdateAccountNameActivity.this, "drawable",
                        "com_lenovo_lsf_password_invisible_icon"));
            } else {
                visiblePassword.setBackgroundResource(ResourceLookup.getResId(UpdateAccountNameActivity.this, "drawable",
                        "com_lenovo_lsf_password_visible_icon"));
            }
            passwordEText.setSelection(passwordEText.length());
        }

        /**
         * Checks run in order and stop at the first failure: empty password, then password format,
         * then network; password is stored before the checks.
         */
        private boolean checkInputAndNetwork() {
            password = passwordEText.getText().toString();
            if (TextUtils.isEmpty(password)) {
                errorMessage.setText(ResourceLookup.getResId(UpdateAccountNameActivity.this, "string",
                        "com_lenovo_lsf_string_password_is_empty"));
                return false;
            }
            if (!InputValidator.isValidPassword(password)) {
                errorMessage.setText(ResourceLookup.getResId(UpdateAccountNameActivity.this, "string",
                        "com_lenovo_lsf_string_password_pattern_is_wrong"));
                return false;
            }
            if (!NetworkUtil.isNetworkAvailable(UpdateAccountNameActivity.this)) {
                errorMessage.setText(ResourceLookup.getResId(UpdateAccountNameActivity.this, "string",
                        "com_lenovo_lsf_string_no_net_work"));
                return false;
            }
            return true;
        }

        /**
         * Reuses the progress dialog if one exists; the null check on commitTask stops a second
         * request while one is running.
         */
        private void commit() {
            if (progressDialog != null) {
                progressDialog.show();
            } else {
                progressDialog = new ProgressDialog(UpdateAccountNameActivity.this);
                DialogUtil.showLoadingDialog(getBaseContext(), progressDialog,
                        UpdateAccountNameActivity.this.getString(ResourceLookup.getResId(UpdateAccountNameActivity.this, "string",
                                "com_lenovo_lsf_string_account_is_transferring")));
            }

            if (commitTask == null) {
                commitTask = new CommitTask();
                commitTask.execute();
            }

        }

        @Override
        public void onDestroy() {

        }

        private class CommitTask extends AsyncTask<String, Void, Integer> {
            @Override
            protected void onPreExecute() {
                // Commit is made unclickable for the length of the request and becomes clickable
                // again only on failure.
                commitButton.setClickable(false);
                tgt = AccountStore.getInstance().getUserInfo(
                        UpdateAccountNameActivity.this, "TgtData", mAccountname);
            }

            @Override
            protected Integer doInBackground(String... params) {
                // Sends the old name, its ticket, the password, the new name and the step-two
                // code; the int result is 0 on success.
                return LenovoIdServerApi.changeAccount(
                        UpdateAccountNameActivity.this, mAccountname, tgt, password,
                        "+86", newAccount, verifyCode, "+86");
            }

            @Override
            protected void onPostExecute(Integer result) {
                // The dialog is dismissed and the task cleared before the branch, so a failed
                // commit can be retried.
                progressDialog.dismiss();
                commitTask = null;
                if (result == 0) {
                    AnalyticsHelper.trackAction("lenovoid_updatename", "clk_update_name_r_s");
                    Toast.makeText(getBaseContext(), ResourceLookup.getResId(UpdateAccountNameActivity.this, "string",
                            "com_lenovo_lsf_string_change_account_success"), Toast.LENGTH_LONG)
                            .show();
                    // After a successful rename, the app logs in again under the new name.
                    new LoginTask().execute();
                } else {
                    commitButton.setClickable(true);
                    int defRes = stringInternal("error_update_account_name_default");
                    // The error text is looked up by appending the result to a fixed prefix. For
                    // example, 103 gives com_lenovo_lsf_error_uss_0103. If no positive id comes
                    // back, results from 300 to 599 show the network message and anything else
                    // shows the default. For example, an unmatched 404 shows the network text and
                    // 1000 shows the default.
                    int errorid = ResourceLookup.getResId(getBaseContext(), "string",
                            "com_lenovo_lsf_error_uss_0" + result);
                    if (errorid > 0) {
                        errorMessage.setText(errorid);
                    } else {
                        if (result >= 300 && result < 600) {
                            errorMessage.setText(ResourceLookup.getResId(getBaseContext(), "string",
                                    "com_lenovo_lsf_error_net_exception"));
                        } else {
                            errorMessage.setText(defRes);
                        }
                    }
                }
            }
        }
    }

    /**
     * 登录
     */
    private class LoginTask extends AsyncTask<Void, Void, LoginInfo> {
        @Override
        protected void onPreExecute() {
            LoadingDialog.showLoading(UpdateAccountNameActivity.this, ResourceLookup.getResId(UpdateAccountNameActivity.this, "string",
                    "com_lenovo_lsf_login_common_logining"));
            // The realm is read through AppUtils.getMetaData under the key lenovoid:realm and
            // passed to the login.
            rid = AppUtils.getMetaData(
                    "lenovoid:realm", UpdateAccountNameActivity.this);
        }

        @Override
        protected LoginInfo doInBackground(Void... params) {
            // The old account is logged out before the new name and password are logged in and
            // added as an account.
            NormalSingleUserAuthHelper.logout(UpdateAccountNameActivity.this, mAccountname, false);
            return NormalSingleUserAuthHelper.loginAndAddAccount(
                    UpdateAccountNameActivity.this, newAccount, password, true,
                    false, rid);
        }

        @Override
        protected void onPostExecute(LoginInfo result) {
            LoadingDialog.dismissLoading();
            // A false valid flag takes the branch that shows the login-success text and closes all
            // activities through closeAllActivity; a true flag shows the login-failure text and
            // leaves the screen open.
            if (!result.valid) {
                Toast.makeText(UpdateAccountNameActivity.this, ResourceLookup.getResId(UpdateAccountNameActivity.this, "string",
                        "com_lenovo_lsf_string_login_success"), Toast.LENGTH_SHORT).show();
                closeAllActivity();
            } else {
                Toast.makeText(UpdateAccountNameActivity.this, ResourceLookup.getResId(UpdateAccountNameActivity.this, "string",
                        "com_lenovo_lsf_string_login_failuer"), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Base for both code requests: subclasses set tgt in onPreExecute, which AsyncTask runs on the
     * UI thread before doInBackground.
     */
    private class SmsVerifyCodeTask extends AsyncTask<String, Void, Integer> {
        protected String tgt;
        private String phone;


        @Override
        protected Integer doInBackground(String... params) {
            Logger.log(TAG, "获取验证码：" + Arrays.toString(params));
            // params[0] is kept only for getAccountName; the request itself sends the newAccount
            // field.
            phone = params[0];
            int result = LenovoIdServerApi.getVerifyCode(
                    UpdateAccountNameActivity.this,
                    newAccount,
                    4,
                    "+86",
                    tgt);
            Logger.log(TAG, "验证码获取结果:" + result);
            return result;
        }

        protected String getAccountName() {
            return phone;
        }
    }

    /**
     * Wraps a CountDownTimer that drives the resend button. It is disabled as soon as the timer is
     * built, and onFinish enables it again.
     */
    private class CountDown extends CountDownTimer {

        private TextView mTime;

        public CountDown(TextView time) {
            // The total length is ONE_MINITU and a tick fires every 500 ms.
            super(ONE_MINITU, 500);
            mTime = time;
            mTime.setEnabled(false);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Whole seconds are shown, rounded down: 59600 ms left shows the resend label followed
            // by (59). With 500 ms ticks, each number usually appears for two ticks.
            long second = millisUntilFinished / 1000;
            mTime.setText(resend + "(" + second + ")");
        }

        @Override
        public void onFinish() {
            mTime.setText(resend);
            mTime.setEnabled(true);
        }
    }

}
