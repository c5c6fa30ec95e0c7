package com.lenovo.lsf.lenovoid.ui;

/** Puts a code read from an incoming SMS into the code field of the activation screen. */
class SmsCodeListener {

    private final ActivationbyPhoneActivity activity;

    SmsCodeListener(ActivationbyPhoneActivity activity, byte unused) {
        this.activity = activity;
    }

    void onCode(String code) {
        activity.verifyCodeEdit.setText(code);
    }
}
