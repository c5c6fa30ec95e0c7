package com.lenovo.lsf.lenovoid.ui;

import android.app.Activity;
import android.os.AsyncTask;

import com.lenovo.lsf.lenovoid.bind.LenovoIdServerApi;

/**
 * Checks the typed activation code; a right one closes the screen with RESULT_OK, after a wrong one
 * the code can be typed again.
 */
class VerifyCodeTask extends AsyncTask<String, Void, Integer> {

    private final ActivationbyPhoneActivity activity;

    VerifyCodeTask(ActivationbyPhoneActivity activity, byte unused) {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        activity.progressDialog.show();
    }

    @Override
    protected Integer doInBackground(String... params) {
        return LenovoIdServerApi.validVerifyCode(activity, params[0],
                SendActivationMailTask.TYPE_ACTIVATION, params[1], "");
    }

    @Override
    protected void onPostExecute(Integer result) {
        activity.progressDialog.dismiss();
        activity.verifyTask = null;
        if (result == 0) {
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        } else {
            activity.showErrorMessage("string_wrong_captcha");
        }
    }
}
