package com.lenovo.lsf.lenovoid.ui;

import android.content.Context;
import android.os.AsyncTask;

import com.lenovo.lsf.lenovoid.bind.LenovoIdServerApi;
import com.lenovo.lsf.lenovoid.util.ErrorManager;
import com.lenovo.lsf.lenovoid.util.ResourceUtil;

/**
 * Asks the account service to send the activation mail to the new account, then tells the
 * screen that it was sent or why not.
 */
class SendActivationMailTask extends AsyncTask<String, Void, Integer> {

    /** The verify-code type of an activation mail. */
    static final int TYPE_ACTIVATION = 3;

    private final Context context;
    private final ActivationbyMailActivity activity;

    SendActivationMailTask(Context context, ActivationbyMailActivity activity) {
        this.context = context.getApplicationContext();
        this.activity = activity;
    }

    @Override
    protected Integer doInBackground(String... params) {
        return LenovoIdServerApi.getVerifyCode(context, params[0], TYPE_ACTIVATION, "", null);
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (result == 0) {
            activity.showMessage(context.getString(ResourceUtil.getIdentifier(context, "string",
                    "com_lenovo_lsf_string_captcha_email_has_sent_to_your_mailbox")));
        } else {
            activity.showMessage(ErrorManager.getInstance().getErrorString(context,
                    String.format("%03d", result)));
        }
    }
}
