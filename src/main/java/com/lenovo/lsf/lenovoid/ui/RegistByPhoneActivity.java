/*
 * Runs a two-step sign-up by phone inside one container view, driving its fragments by hand
 * instead of through a fragment manager. setUpFragment replays each fragment's lifecycle, stacks
 * its view in the container and appends it to fragmentList, which serves as the back stack. Step
 * one validates the number, checks on a background task that the account is free, then requests an
 * SMS code and on success pushes step two. Step two counts down before a resend is allowed, fills
 * the code from incoming SMS and runs the registration task. A finished registration, or an OK
 * result from the email sign-up screen, sets the result and closes the activity.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AndroidRuntimeException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lenovo.lsf.lenovoid.analytics.AnalyticsHelper;
import com.lenovo.lsf.lenovoid.accountstore.AccountStore;
import com.lenovo.lsf.lenovoid.bind.ApiResult;
import com.lenovo.lsf.lenovoid.bind.LenovoIdServerApi;
import com.lenovo.lsf.lenovoid.util.DialogUtil;
import com.lenovo.lsf.lenovoid.util.InputValidator;
import com.lenovo.lsf.lenovoid.util.LoadingDialog;
import com.lenovo.lsf.lenovoid.util.Logger;
import com.lenovo.lsf.lenovoid.util.NetworkUtil;
import com.lenovo.lsf.lenovoid.util.ResourceLookup;

import java.util.ArrayList;
import java.util.Locale;

/**
 * 通过手机注册
 */
public class RegistByPhoneActivity extends BaseActivity {
    /**
     * Log tag used when the registration task's cancel path catches an exception while closing its
     * dialog.
     */
    private static final String TAG = "RegistByPhoneActivity";

    /**
     * 注册协议字符串，从Resource中获取
     */
    private String aggressString;
    /**
     * 服务条款字符串，从Resource中获取
     */
    private String termString;
    /**
     * Hand-kept back stack: the last element is the page on screen, and its order matches the
     * container's children because setUpFragment appends to both together. With one element left,
     * back falls through to the default behaviour.
     */
    private ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();
    /** 重发验证码提示，从Resource中获取*/
    private String resend = null;
    /**
     * Read from the launching intent, then forwarded to the email sign-up screen and to the
     * registration call; both uses happen only on later clicks.
     */
    private String rid;
    /** 应用包名 */
    private String appPackageName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // finish only schedules the close, so the rest of onCreate still runs and step one is
        // still built.
        if (hasLogin()) {
            finish();
        }
        // These strings must be loaded before setUpFragment, because step one's onActivityCreated
        // calls initTerm, which joins them; resend is read later by the countdown label.
        aggressString = getString(stringInternal("regist_read_access"));
        termString = getString(stringInternal("lenovouser_userinfo_registerlegalt"));
        resend = getString(ResourceLookup.getResId(this,
                "string", "com_lenovo_lsf_string_resend"));
        FirstStepFragment fragment1 = new FirstStepFragment();
        setUpFragment(fragment1);
        rid = getIntent().getStringExtra("rid");
        appPackageName = getIntent().getStringExtra("appPackageName");
    }

    /**
     * 将fragment的页面放入容器中
     */
    private void setUpFragment(Fragment fragment) {
        // Replays the lifecycle in the order attach, create, createView, activityCreated, so
        // onCreateView has stored the page's view before onActivityCreated looks up widgets in it;
        // null bundles mean nothing is restored.
        fragment.onAttach(this);
        fragment.onCreate(null);
        ViewGroup container = getContainer();
        fragment.onCreateView(getLayoutInflater(), container, null);
        fragment.onActivityCreated(null);
        View child = fragment.getView();
        // The first page appears without animation; each later page slides in from the right.
        if (fragmentList.size() > 0) {
            child.startAnimation(getInAnimation(true));
        }
        // Hides the child at index 0, the step one page, so that after step two is added only the
        // new page shows.
        if (container.getChildCount() > 0) {
            container.getChildAt(0).setVisibility(View.GONE);
        }
        container.addView(child);
        fragmentList.add(fragment);
    }

    @Override
    public void onBackClicked(View v) {
        // Pops the top page: removes it from the list, calls its onDestroy to drop dialogs and the
        // SMS receiver, and starts an out animation whose end listener removes the view. The page
        // below is shown again and its onActivityCreated runs a second time to rebind listeners
        // and reload the dropdown.
        if (fragmentList.size() > 1) {
            Fragment frag = fragmentList.remove(fragmentList.size() - 1);
            frag.onDestroy();
            frag.getView().startAnimation(getOutAnimation(false));
            Fragment frag2 = fragmentList.get(fragmentList.size() - 1);
            frag2.getView().setVisibility(View.VISIBLE);
            frag2.onActivityCreated(null);
        } else {
            super.onBackClicked(v);
        }
    }


    @Override
    public void onBackPressed() {
        // Same pop as onBackClicked for the hardware back key; with only step one left, the
        // default handling closes the activity.
        if (fragmentList.size() > 1) {
            Fragment frag = fragmentList.remove(fragmentList.size() - 1);
            frag.onDestroy();
            frag.getView().startAnimation(getOutAnimation(false));
            Fragment frag2 = fragmentList.get(fragmentList.size() - 1);
            frag2.getView().setVisibility(View.VISIBLE);
            frag2.onActivityCreated(null);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 获得出场的动画，为false时出场后移除最上层的页面
     */
    private Animation getOutAnimation(boolean receiver) {
        // With true, a scale from half to full size around the view's centre; with false, a slide
        // to the right by the view's own width that also removes the popped view.
        int type = ScaleAnimation.RELATIVE_TO_SELF;
        Animation anim;
        if (receiver) {
            anim = new ScaleAnimation(0.5f, 1f, 0.5f, 1f, type, 0.5f,
                    type, 0.5f);
        } else {
            anim = new TranslateAnimation(type, 0, type, 1f, type, 0f, type, 0);
            anim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    ViewGroup container = getContainer();
                    // The popped page was the last view added, so removing the last child takes it
                    // off; waiting for the end of the animation keeps it visible while it slides
                    // out.
                    container.removeViewAt(container.getChildCount() - 1);
                }
            });
        }
        // 30 ms, so the transition is nearly instant.
        anim.setDuration(30);
        return anim;
    }

    /**
     * 获得入场的动画
     */
    private Animation getInAnimation(boolean receiver) {
        int type = ScaleAnimation.RELATIVE_TO_SELF;
        Animation anim;
        if (receiver) {
            // With true, the view slides in from one width to the right to its resting place; with
            // false, it shrinks to half size about its centre.
            anim = new TranslateAnimation(type, 1f, type, 0, type, 0f, type, 0);
        } else {
            anim = new ScaleAnimation(1f, 0.5f, 1f, 0.5f, type, 0.5f, type,
                    0.5f);
        }
        anim.setDuration(30);
        return anim;
    }

    @Override
    public String getCustomTitle() {
        return getString(stringInternal("string_title_regist_by_phone"));
    }

    /**
     * No fragment manager owns these pages, so each one's onDestroy is called here to dismiss
     * dialogs and unregister the SMS receiver when the activity goes away.
     */
    @Override
    protected void onDestroy() {

        // 寄存在fragment里的
        for (int i = 0; i < fragmentList.size(); i++) {
            Fragment frag = fragmentList.get(i);
            frag.onDestroy();
        }
        super.onDestroy();

    }

    /**
     * 第一步
     *
     */
    private class FirstStepFragment extends Fragment implements View.OnClickListener {
        /**
         * Set in onCreateView; getView is overridden to return it because the page is never
         * attached by a fragment manager that would record it.
         */
        private View view;
        /** 错误信息显示 */
        private TextView errorMessage;
        /** 手机号码输入框 */
        private AutoCompleteTextView phoneEText;
        /** 注册协议 */
        private TextView register_term;
        /** 注册按钮 */
        private Button registBtn;
        /** 获取验证码任务 */
        private GetSMSVerifyCodeTask getSMSVerifyCodeTask;
        /** 检查账户是否已注册的任务 */
        private CheckIsCanUseTask checkIsCanUseTask;
        /** 等待对话框 */
        private ProgressDialog progressDialog;
        private Button clearAccountName;

        /**
         * Returns the activity's inflater, since the fragment has no host of its own.
         */
        @Override
        public LayoutInflater getLayoutInflater(Bundle savedInstanceState) {
            return RegistByPhoneActivity.this.getLayoutInflater();
        }


        /**
         * Dismisses and drops the progress dialog so a popped or destroyed page leaves nothing on
         * screen.
         */
        @Override
        public void onDestroy() {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }

        @Override
        public View getView() {
            return view;
        }

        /**
         * Lookups are scoped to this page's view; both pages use the id error_msg, so scoping
         * picks each page's own label.
         */
        private View findViewById(int resId) {
            return view.findViewById(resId);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // Runs at setup and again whenever step two is popped, so every widget reference and
            // listener is bound afresh.
            phoneEText = (AutoCompleteTextView) findViewById(RegistByPhoneActivity.this.id("phone_etext"));
            findViewById(RegistByPhoneActivity.this.id("no_phone_btn")).setOnClickListener(this);
            register_term = (TextView) findViewById(RegistByPhoneActivity.this.id("service_protocol"));
            register_term.setOnClickListener(this);
            initTerm();
            errorMessage = (TextView) findViewById(RegistByPhoneActivity.this.id("error_msg"));
            registBtn = (Button) findViewById(RegistByPhoneActivity.this.id("regist_btn"));
            clearAccountName = (Button) findViewById(RegistByPhoneActivity.this.id("regist_phone_clearAccountName"));
            clearAccountName.setOnClickListener(this);
            registBtn.setOnClickListener(this);
            phoneEText.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The clear button shows whenever the box holds any text and is hidden, yet
                    // still takes up space, when it is empty.
                    if(!"".equalsIgnoreCase(s.toString())){
                        clearAccountName.setVisibility(View.VISIBLE);
                    }else{
                        clearAccountName.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            setAutoCompleteTextviewAdapter();
        }

        /**
         * 初始化注册协议
         */
        private void initTerm() {
            // The label is the agreement text followed at once by the terms text, each part
            // coloured by its own span.
            String data = aggressString + termString;
            SpannableStringBuilder builder = new SpannableStringBuilder(data);
            ForegroundColorSpan blackSpan = new ForegroundColorSpan(0xff191919);
            // The dark span runs from where termString begins to the end of data.
            // Example: 6 agreement chars plus 4 term chars give dark over 6 to 10 (10 excluded) and
            // grey over 0 to 6.
            builder.setSpan(blackSpan, aggressString.length(), data.length(),
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            ForegroundColorSpan greySpan = new ForegroundColorSpan(0xffa3a3a3);
            // SPAN_EXCLUSIVE_INCLUSIVE makes text inserted at the span's end take its colour,
            // while text inserted at its start does not.
            builder.setSpan(greySpan, 0, aggressString.length(),
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

            register_term.setText(builder);
        }

        /**
         * 设置输入框下拉框的adapter
         */
        private void setAutoCompleteTextviewAdapter() {
            // 获取已保存的、用手机号登录的用户名
            ArrayList<String> userByPhone = new ArrayList<String>();
            // Keeps only stored accounts with no "@", taking them as phone logins; for ["user@x",
            // "12345"] only "12345" is offered. With none kept, no adapter is set and the box
            // offers no suggestions.
            String[] users = AccountStore.getInstance().getNonLenovoAccounts(RegistByPhoneActivity.this);
            for (String user : users) {
                if (!user.contains("@")) {
                    userByPhone.add(user);
                }
            }
            if (userByPhone.size() != 0) {
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(RegistByPhoneActivity.this, ResourceLookup.getResId(RegistByPhoneActivity.this,
                        "layout", "com_lenovo_lsf_autocomplete_item"), userByPhone);
                phoneEText.setAdapter(adapter);
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            view = inflater.inflate(RegistByPhoneActivity.this.layout("com_lenovo_lsf_activity_regist_by_phone_step1"), container, false);
            return view;
        }

        @Override
        public void onClick(View v) {
            // Dispatches on the clicked view's id, since one listener serves all four buttons.
            int i = v.getId();
            if (i == RegistByPhoneActivity.this.id("regist_btn")) {
                // Only a valid number with a network clears the old error, records the click and
                // starts the availability check.
                if (checkInputAndNetwork()) {
                    errorMessage.setText("");
                    AnalyticsHelper.trackAction("lenovoid_signup",
                            "clk_signup_phone");
                    checkIsRegist();
                }

            } else if (i == RegistByPhoneActivity.this.id("no_phone_btn")) {
                // SINGLE_TOP avoids stacking a second copy; request code 1 and onActivityResult
                // pass an OK result from that screen back through this one.
                Intent intent = new Intent(getBaseContext(), RegistByEmailActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("rid", rid);
                intent.putExtra("appPackageName", appPackageName);
                RegistByPhoneActivity.this.startActivityForResult(intent, 1);
            } else if (i == RegistByPhoneActivity.this.id("service_protocol")) {
                gotoActivity(ServiceProtocolActivity.class);
            } else if(i == RegistByPhoneActivity.this.id("regist_phone_clearAccountName")){
                //清除用户名
                phoneEText.setText("");
            }
        }

        /**
         * 检测输入内容是否正确和网络是否可用
         */
        private boolean checkInputAndNetwork() {
            boolean valid = false;
            // Checks run in order empty, format, network; the first failing check sets its message
            // and the result stays false.
            if (TextUtils.isEmpty(phoneEText.getText())) {
                errorMessage.setText(RegistByPhoneActivity.this.stringInternal("error_empty_phone"));
            } else if (!InputValidator.isValidPhone(phoneEText.getText()
                    .toString())) {
                errorMessage.setText(RegistByPhoneActivity.this.stringInternal("error_wrong_phone"));
            } else if (!NetworkUtil.isNetworkAvailable(RegistByPhoneActivity.this)) {
                errorMessage.setText(RegistByPhoneActivity.this.stringInternal("string_no_net_work"));
            } else {
                valid = true;
            }
            return valid;
        }

        /**
         * 检查用户是否已注册
         */
        private void checkIsRegist() {
            // The dialog is created once and shown again on later clicks; the null check on
            // checkIsCanUseTask keeps a second check from starting while one is running.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(RegistByPhoneActivity.this);
                DialogUtil.showLoadingDialog(getBaseContext(),
                        progressDialog,
                        RegistByPhoneActivity.this.getString(ResourceLookup.getResId(RegistByPhoneActivity.this, "string", "com_lenovo_lsf_string_getting_captcha")));
            } else {
                progressDialog.show();
            }
            if (checkIsCanUseTask == null) {
                checkIsCanUseTask = new CheckIsCanUseTask();
                checkIsCanUseTask.execute();
            }
        }

        /**
         * 获取短信验证码
         */
        private void getVerifyCode() {
            // Same guard for the SMS request, which sends the phone box's current text.
            if (getSMSVerifyCodeTask == null) {
                getSMSVerifyCodeTask = new GetSMSVerifyCodeTask();
                getSMSVerifyCodeTask.execute(phoneEText.getText().toString());
            }
        }

        /**
         * 跳到第二页
         */
        private void gotoSecond(String phone) {
            // Gets the number the SMS task actually sent to, recorded by SmsVerifyCodeTask, rather
            // than rereading the box.
            SecondStepFragment fragment2 = new SecondStepFragment(phone);
            setUpFragment(fragment2);
        }

        /**
         * 检查账户是否能使用的任务
         *
         */
        private class CheckIsCanUseTask extends
                AsyncTask<Void, Void, Boolean> {

            @Override
            protected Boolean doInBackground(Void... params) {
                // Asks the server whether the typed number can still be registered; true means it
                // is free.
                return LenovoIdServerApi.isAccountCanUse(RegistByPhoneActivity.this,
                        phoneEText.getText().toString());
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // The reference is cleared first so a later click can start a new check. On false
                // the dialog is closed and the taken-account message is shown; on true the dialog
                // stays up during the SMS request, whose own handler closes it.
                checkIsCanUseTask = null;
                boolean ret = result.booleanValue();
                if (!ret) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    errorMessage.setText(ResourceLookup.getResId(RegistByPhoneActivity.this,
                            "string", "com_lenovo_lsf_error_uss_0104"));
                } else {
                    getVerifyCode();
                }
            }

        }

        /**
         * 获取手机验证码的任务
         *
         */
        private class GetSMSVerifyCodeTask extends SmsVerifyCodeTask {
            @Override
            protected void onPostExecute(ApiResult result) {
                // Clears the task reference and the dialog before branching, so the user can try
                // again whichever way the request went.
                getSMSVerifyCodeTask = null;
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                if (result.isSuccess()) {
                    gotoSecond(getPhone());
                } else {
                    String ussCode = result.getResult();
                    // Maps the server code to a resource name: "USS-0104" becomes "uss_0104",
                    // giving com_lenovo_lsf_error_uss_0104, the same string the availability check
                    // shows. A non-positive id means no such resource, so the general network
                    // error is shown instead.
                    String code = ussCode.toLowerCase(Locale.US).replace("-", "_");
                    int errormsg = ResourceLookup.getResId(getBaseContext(),
                            "string", "com_lenovo_lsf_error_" + code);
                    if (errormsg <= 0) {
                        errormsg = ResourceLookup.getResId(getBaseContext(), "string",
                                "com_lenovo_lsf_error_net_exception");
                    }
                    errorMessage.setText(errormsg);
                }

            }

        }
    }

    /**
     * Second page: holds the number passed in, fills the code from SMS and submits the
     * registration; verifyCode is captured by checkInput and read by startRegist.
     */
    private class SecondStepFragment extends Fragment implements View.OnClickListener {
        private View view;
        private String mPhone;
        private TextView phoneNumberView;
        private EditText verifyCodeText;
        private String verifyCode;
        private TextView errorMsg;
        private Button commitButton;
        private Button resendButton;
        private RegistTask registTask;
        private LenovoSMSReceiver smsReceiver;
        /**
         * Its own SMS task type, separate from step one's, with a handler that drives the resend
         * button and countdown.
         */
        private GetSMSVerifyCodeTask getSMSVerifyCodeTask;
        private ProgressDialog progressDialog;

        public SecondStepFragment(String phone) {
            mPhone = phone;
        }

        @Override
        public LayoutInflater getLayoutInflater(Bundle savedInstanceState) {
            return RegistByPhoneActivity.this.getLayoutInflater();
        }

        @Override
        public View getView() {
            return view;
        }

        private View findViewById(int resId) {
            return view.findViewById(resId);
        }

        @Override
        public void onDestroy() {
            // Unregisters the receiver so no SMS is delivered to a page that is gone.
            if (smsReceiver != null) {
                smsReceiver.unRegist();
                smsReceiver = null;
            }

            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }

        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            verifyCodeText = (EditText) findViewById(RegistByPhoneActivity.this.id("verify_code_etext"));
            phoneNumberView = (TextView) findViewById(RegistByPhoneActivity.this.id("phone_send"));
            // Shows the number the code was sent to, taken from the constructor.
            phoneNumberView.setText(mPhone);
            resendButton = (Button) findViewById(RegistByPhoneActivity.this.id("resend_btn"));
            resendButton.setOnClickListener(this);
            commitButton = (Button) findViewById(RegistByPhoneActivity.this.id("commit_btn"));
            commitButton.setOnClickListener(this);
            errorMsg = (TextView) findViewById(RegistByPhoneActivity.this.id("error_msg"));
            // Built once per page; in this code its regist is called only after a resend succeeds.
            if (smsReceiver == null) {
                smsReceiver = new LenovoSMSReceiver(RegistByPhoneActivity.this, new VerifyCodeReceiver());
            }
            // The first code was just sent by step one, so resend stays off until the first
            // countdown ends.
            resendButton.setEnabled(false);
            new CountDown(ONE_MINITU).start();
        }

        private void resend() {
            // Clears the old error; the null check on the task keeps taps during a request from
            // starting a second one.
            errorMsg.setText("");
            if (getSMSVerifyCodeTask == null) {
                getSMSVerifyCodeTask = new GetSMSVerifyCodeTask();
                getSMSVerifyCodeTask.execute(mPhone);
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            view = inflater.inflate(RegistByPhoneActivity.this.layout("com_lenovo_lsf_activity_regist_by_phone_step2"), container, false);
            return view;
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Commit goes through checkInput first, so startRegist only ever sees a code that
            // passed the format and network checks.
            if (id == RegistByPhoneActivity.this.id("resend_btn")) {
                resend();
            } else if (id == RegistByPhoneActivity.this.id("commit_btn")) {
                if (checkInput()) {
                    startRegist();
                }
            }
        }

        /**
         * 检测验证码的位数等
         */
        private boolean checkInput() {
            boolean valid = false;
            // Saved to the field so startRegist submits exactly the text that was checked.
            verifyCode = verifyCodeText.getText().toString();
            if (TextUtils.isEmpty(verifyCode)) {
                errorMsg.setText(RegistByPhoneActivity.this.stringInternal("error_empty_verycode"));
            } else if (!InputValidator.isValidVerifyCode(verifyCode)) {
                errorMsg.setText(ResourceLookup.getResId(RegistByPhoneActivity.this,
                        "string", "com_lenovo_lsf_string_captcha_pattern_is_wrong"));
            } else if (!NetworkUtil.isNetworkAvailable(RegistByPhoneActivity.this)) {
                errorMsg.setText(ResourceLookup.getResId(RegistByPhoneActivity.this, "string", "com_lenovo_lsf_string_no_net_work"));
            } else {
                valid = true;
            }
            return valid;
        }

        /**
         * 开始注册
         */
        private void startRegist() {
            // Same dialog pattern as step one; the registTask guard stops repeated taps from
            // submitting twice. The area code comes from resources, not from the user.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(RegistByPhoneActivity.this);
                DialogUtil.showLoadingDialog(getBaseContext(), progressDialog,
                        RegistByPhoneActivity.this.getString(ResourceLookup.getResId(RegistByPhoneActivity.this, "string", "com_lenovo_lsf_string_is_registing")));
            } else {
                progressDialog.show();
            }
            if (registTask == null) {
                registTask = new RegistTask();
                registTask.registWithPhone(mPhone, verifyCode, getPhoneAreaCode(), rid, appPackageName);
            }
        }

        /**
         * 结束注册
         */
        private void endRegist() {
            // Clearing both fields lets commit start a new registration after a failure.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            progressDialog = null;
            registTask = null;
        }

        /**
         * 重置发送按钮，使之可以再次发送
         */
        private void reset() {
            // Besides relabelling and enabling the button, clears the SMS task reference, which is
            // what lets resend start another request.
            resendButton.setText(RegistByPhoneActivity.this.getString(ResourceLookup.getResId(RegistByPhoneActivity.this,
                    "string", "com_lenovo_lsf_string_send_again")));
            resendButton.setEnabled(true);
            getSMSVerifyCodeTask = null;
        }

        /**
         * 点击发送按钮后，使按钮不能点击的计时器
         *
         */
        private class CountDown extends CountDownTimer {
            public CountDown() {
                // Ticks every 500 ms so the label changes at least once a second; the seconds are
                // truncated, so 59,600 ms left shows as resend + "(59)".
                super(ONE_MINITU, 500);
            }

            public CountDown(long mills) {
                super(mills, 500);
            }

            @Override
            public void onTick(long millisUntilFinished) {
                long second = millisUntilFinished / 1000;
                resendButton.setText(resend + "(" + second + ")");
            }

            @Override
            public void onFinish() {
                // When time runs out the button is enabled again through reset.
                reset();
            }
        }

        private class VerifyCodeReceiver implements LenovoSMSReceiver.SmsVerifyCodeReceiver {
            @Override
            public void onReceive(String verifyCode) {
                // Fills the code box only when the receiver hands over a code; a null code leaves
                // what the user typed.
                if (verifyCode != null) {
                    verifyCodeText.setText(verifyCode);
                }
            }
        }

        private class GetSMSVerifyCodeTask extends SmsVerifyCodeTask {
            @Override
            protected void onPreExecute() {
                // Disables resend while the request runs and shows a sending dialog, closed again
                // in onPostExecute.
                resendButton.setEnabled(false);
                LoadingDialog.showLoading(
                        RegistByPhoneActivity.this,
                        ResourceLookup.getResId(RegistByPhoneActivity.this, "string",
                                "com_lenovo_lsf_string_sending_captch"));

            }

            @Override
            protected void onPostExecute(ApiResult result) {
                LoadingDialog.dismissLoading();
                if (result.isSuccess()) {
                    // On success, starts listening for the SMS and restarts the countdown, whose
                    // finish calls reset. On failure, reset runs at once so the user may retry,
                    // and the error code is mapped as in step one.
                    if (smsReceiver != null) {
                        smsReceiver.regist();
                    }
                    new CountDown().start();
                } else {
                    reset();
                    String ussCode = result.getResult();
                    String code = ussCode.toLowerCase(Locale.US).replace("-", "_");
                    int errormsg = ResourceLookup.getResId(getBaseContext(),
                            "string", "com_lenovo_lsf_error_" + code);
                    if (errormsg <= 0) {
                        errormsg = ResourceLookup.getResId(getBaseContext(), "string",
                                "com_lenovo_lsf_error_net_exception");
                    }
                    errorMsg.setText(errormsg);

                }
            }

        }

        /**
         * Registration task built on the base activity's register-and-login task; this page
         * supplies only the UI reactions.
         */
        private class RegistTask extends BaseActivity.RegistAndLoginTask {
            @Override
            protected void onProgressUpdate(Boolean... values) {
                // When progress is published, the dialog text changes to say registration worked
                // and login is running, and a notification for setting a password is posted.
                if (progressDialog != null) {
                    DialogUtil.setDialogTips(progressDialog, RegistByPhoneActivity.this.getString(ResourceLookup.getResId(RegistByPhoneActivity.this, "string", "com_lenovo_lsf_string_regist_sucess_and_login")));
                }
                RegistByPhoneActivity.this.showNotification(mPhone);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // Records the result, clears dialog and task, and returns the login data as an OK
                // result before closing the activity.
                AnalyticsHelper.trackAction("lenovoid_signup",
                        "clk_signup_phone_r_s");
                endRegist();
                Intent data = getLoginData();
                setResult(RESULT_OK, data);

                finish();
            }

            @Override
            protected void onCancelled() {
                // Cancellation is the failure path. If closing the dialog throws, for example
                // because its window is gone, the fields are cleared and no error is shown.
                try {
                    endRegist();

                } catch (IllegalArgumentException e) {
                    Logger.log(TAG, e.toString());
                    progressDialog = null;
                    registTask = null;
                    return;
                } catch (AndroidRuntimeException e) {
                    Logger.log(TAG, e.toString());
                    progressDialog = null;
                    registTask = null;
                    return;
                }

                // 注册 失败
                String error = getError();

                // The error code is mapped to a resource name as in the SMS tasks, falling back to
                // the network error; an empty code leaves the message label unchanged.
                if (!TextUtils.isEmpty(error)) {
                    error = getError().replace("-", "_").toLowerCase(Locale.US);
                    int errorcode = ResourceLookup.getResId(getBaseContext(), "string", "com_lenovo_lsf_error_" + error);
                    if (errorcode <= 0) {
                        errorcode = ResourceLookup.getResId(getBaseContext(), "string", "com_lenovo_lsf_error_net_exception");
                    }
                        errorMsg.setText(errorcode);
                }
            }
        }
    }

    /**
     * Posts a notification that opens the set-password screen for the new account.
     */
    private void showNotification(String mPhone) {
        Intent intent = new Intent(getBaseContext(), SetPasswordActivity.class);
        intent.putExtra("current_account", mPhone);
        // Request code 1 with FLAG_UPDATE_CURRENT reuses one pending intent and replaces its
        // extras, so it always carries the latest number.
        PendingIntent pi = PendingIntent.getActivity(this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification noti = new Notification();
        noti.icon = drawableInternal("lenovo_account_icon");
        noti.tickerText = "";
        noti.setLatestEventInfo(this, getString(stringInternal(
                "notification_set_pwd")), getString(stringInternal(
                "notification_content"), new Object[]{mPhone}), pi);
        noti.flags = Notification.FLAG_AUTO_CANCEL;
        noti.defaults = Notification.DEFAULT_SOUND;
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 1 makes a later post replace this notification rather than add another.
        nm.notify(1, noti);
    }

    /**
     * Shared base for both pages' SMS requests; doInBackground records the number it sent, and
     * getPhone reads it in onPostExecute, which runs after it.
     */
    private class SmsVerifyCodeTask extends
            AsyncTask<String, Void, ApiResult> {
        private String phone;

        @Override
        protected ApiResult doInBackground(String... params) {
            phone = params[0];
            return LenovoIdServerApi.getRegistByPhoneVC(getBaseContext(), params[0]);
        }

        protected String getPhone() {
            return phone;
        }
    }

    private String getPhoneAreaCode() {
        // The area code is fixed by a string resource, not chosen by the user.
        return getString(stringInternal("phone_area_code"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any OK result, such as from the email sign-up screen opened with request code 1, is
        // passed on and this screen closes; other results leave the user here.
        if (resultCode == RESULT_OK) {
            setResult(resultCode, data);
            finish();
        }
    }
}
