/*
 * Requests an activation code (type 3, the same type the mail task uses) for the account passed to
 * execute. The activity's resend button stays disabled while the request runs. On a non-zero
 * result the task shows the error text for that code and calls resetResendButton. On success it
 * does nothing, so the button stays as the activity left it.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.content.Context;
import android.os.AsyncTask;

import com.lenovo.lsf.lenovoid.bind.LenovoIdServerApi;
import com.lenovo.lsf.lenovoid.util.ErrorManager;

/** Sends the activation code to the phone of the new account; on failure the resend is free. */
class SendVerifyCodeTask extends AsyncTask<String, Void, Integer> {

    private final Context context;
    private final ActivationbyPhoneActivity activity;

    SendVerifyCodeTask(Context context, ActivationbyPhoneActivity activity) {
        this.context = context.getApplicationContext();
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        activity.resendButton.setEnabled(false);
    }

    @Override
    protected Integer doInBackground(String... params) {
        return LenovoIdServerApi.getVerifyCode(context, params[0],
                SendActivationMailTask.TYPE_ACTIVATION, "", null);
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (result != 0) {
            // The error key is the result zero-padded to three digits; for example 7 becomes
            // "007".
            activity.showMessage(ErrorManager.getInstance().getErrorString(context,
                    String.format("%03d", result)));
            ActivationbyPhoneActivity.resetResendButton(activity);
        }
    }
}
