package com.lenovo.lsf.lenovoid.ui;

import android.app.Activity;
import android.view.View;

/** The OK of the activation-mail screen: the user goes to the mailbox, the screen closes. */
class ActivationMailClickListener implements View.OnClickListener {

    private final Activity activity;

    ActivationMailClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }
}
