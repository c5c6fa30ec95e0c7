/*
 * Runs phone-number activation for the account in the "current_account" intent extra. It sends a
 * verification code as soon as it is created and starts ResendCountdownThread, while the resend
 * button stays disabled. When READ_SMS is available it sets up SmsReadObserver, and it submits the
 * typed code through VerifyCodeTask after local checks pass. The sendCodeTask field acts as a
 * guard: while it is non-null no new send starts, and resetResendButton clears it. The activity
 * finishes whenever it is stopped and cancels its progress dialog on destroy.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.lsf.lenovoid.utils.MessageUtil;
import com.lenovo.lsf.lenovoid.util.NetworkUtil;
import com.lenovo.lsf.lenovoid.util.ResourceUtil;
import com.lenovo.lsf.lenovoid.util.InputValidator;

public class ActivationbyPhoneActivity extends Activity implements View.OnClickListener {

    /**
     * Request code for READ_SMS; onRequestPermissionsResult handles only this code and passes any
     * other to super.
     */
    private final int permissionRequestCode = 110;
    private TextView accountNameText;
    private String currentAccount;
    Dialog progressDialog;
    Button resendButton;
    String resendText = null;
    SmsReadObserver smsReadObserver;
    SendVerifyCodeTask sendCodeTask;
    EditText verifyCodeEdit;
    private String verifyCode;
    VerifyCodeTask verifyTask;

    // Makes the resend button usable again and allows a new send task.
    static void resetResendButton(ActivationbyPhoneActivity activity) {
        activity.resendButton.setText(activity.getString(ResourceUtil.getIdentifier(activity, "string",
                "com_lenovo_lsf_string_send_again")));
        activity.resendButton.setEnabled(true);
        // Clearing the task is what lets sendVerifyCode start another send; while the field is
        // set, resend clicks do nothing.
        activity.sendCodeTask = null;
    }

    private void sendVerifyCode() {
        // Guarantees at most one send task at a time, so repeated clicks during a send are
        // ignored.
        if (this.sendCodeTask == null) {
            this.sendCodeTask = new SendVerifyCodeTask(this, this);
            this.sendCodeTask.execute(new String[]{this.currentAccount});
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen ends it, so a later visit runs onCreate again and sends a new code.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getResourceId(this, "layout", "activity_ac_phone"));
        this.currentAccount = getIntent().getStringExtra("current_account");
        this.resendText = getString(ResourceUtil.getIdentifier(this, "string", "com_lenovo_lsf_string_resend"));
        this.progressDialog = new ProgressDialog(this);
        this.accountNameText = (TextView) findViewById(ResourceUtil.getIdentifier(this, "id", "ac_name_phone"));
        this.accountNameText.setText(this.currentAccount);
        this.verifyCodeEdit = (EditText) findViewById(ResourceUtil.getIdentifier(this, "id", "ac_verify_code_etext"));
        this.resendButton = (Button) findViewById(ResourceUtil.getIdentifier(this, "id", "ac_resend_btn"));
        // The button starts disabled and is re-enabled only by resetResendButton.
        this.resendButton.setEnabled(false);
        this.resendButton.setOnClickListener(this);
        ((TextView) findViewById(ResourceUtil.getIdentifier(this, "id", "ac_cancel"))).setOnClickListener(this);
        ((TextView) findViewById(ResourceUtil.getIdentifier(this, "id", "ac_active"))).setOnClickListener(this);
        if (this.smsReadObserver == null) {
            this.smsReadObserver = new SmsReadObserver(this, new SmsCodeListener(this, (byte) 0));
        }
        // From Android 6.0 (API 23) READ_SMS is a runtime permission; if it is missing it is
        // requested here and the answer arrives in onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_SMS}, permissionRequestCode);
            } else {
                this.smsReadObserver = new SmsReadObserver(this, new SmsCodeListener(this, (byte) 0));
            }
        } else {
            this.smsReadObserver = new SmsReadObserver(this, new SmsCodeListener(this, (byte) 0));
        }
        // The first code is sent right away, and the countdown thread starts alongside it.
        sendVerifyCode();
        new ResendCountdownThread(this, (byte) 0).start();
    }

    @Override
    protected void onDestroy() {
        // The dialog is cancelled before the activity goes away so that its window does not
        // outlive the activity.
        if (this.progressDialog != null) {
            this.progressDialog.cancel();
        }
        super.onDestroy();
    }

    public final void showMessage(String content) {
        MessageUtil.showMessage(this, content);
    }

    /**
     * The argument is a string resource name such as "error_empty_verycode", not display text.
     */
    public final void showErrorMessage(String content) {
        MessageUtil.showMessageByName(this, content);
    }

    @Override
    public void onClick(View v) {
        // Ids are looked up by name at runtime, so they are not constants and an if chain is used
        // instead of a switch.
        int vid = v.getId();
        if (vid == ResourceUtil.getIdentifier(this, "id", "ac_resend_btn")) {
            sendVerifyCode();
        } else if (vid == ResourceUtil.getIdentifier(this, "id", "ac_cancel")) {
            finish();
        } else if (vid == ResourceUtil.getIdentifier(this, "id", "ac_active")) {
            // The checks run in order and the first failure shows its message; for example, an
            // empty field shows error_empty_verycode and the network is never checked.
            boolean inputValid = true;
            this.verifyCode = this.verifyCodeEdit.getText().toString();
            if (TextUtils.isEmpty(this.verifyCode)) {
                MessageUtil.showMessageByName(this, "error_empty_verycode");
                inputValid = false;
            } else if (!InputValidator.isValidVerifyCode(this.verifyCode)) {
                MessageUtil.showMessageByName(this, "string_captcha_pattern_is_wrong");
                inputValid = false;
            } else if (!NetworkUtil.isNetworkAvailable(this)) {
                MessageUtil.showMessageByName(this, "string_no_net_work");
                inputValid = false;
            }
            if (inputValid) {
                this.verifyCode = this.verifyCodeEdit.getText().toString();
                // Only one verify task is started; while the field is non-null, further Activate
                // clicks start nothing.
                if (this.verifyTask == null) {
                    this.verifyTask = new VerifyCodeTask(this, (byte) 0);
                    this.verifyTask.execute(new String[]{this.currentAccount, this.verifyCode});
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case permissionRequestCode: {
                // An empty result array, as when the request is cancelled, is treated the same as
                // a denial.
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast
                            .makeText(this, ResourceUtil.getResourceId(this, "string", "no_such_permission"), Toast.LENGTH_SHORT)
                            .show();
                } else {
                    if (smsReadObserver == null) {
                        this.smsReadObserver = new SmsReadObserver(this, new SmsCodeListener(this, (byte) 0));
                    }
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }
}
