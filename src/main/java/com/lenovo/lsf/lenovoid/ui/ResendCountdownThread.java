/*
 * Runs off the UI thread, sleeping one second per step and posting each label change through
 * runOnUiThread, because the button may only be touched on the UI thread. The loop ends early once
 * the activity is finishing. An interrupt returns at once without resetting the button, while a
 * normal end or a finishing activity posts resetResendButton.
 */
package com.lenovo.lsf.lenovoid.ui;

/**
 * Counts the 60 seconds before a code may be sent again on the resend button ("resend (n)"),
 * then frees the button.
 */
class ResendCountdownThread extends Thread {

    private final ActivationbyPhoneActivity activity;

    ResendCountdownThread(ActivationbyPhoneActivity activity, byte unused) {
        this.activity = activity;
    }

    @Override
    public void run() {
        for (int i = 60; i > 0 && !activity.isFinishing(); i--) {
            // The changing i is copied into a final local for the anonymous Runnable to capture;
            // the first label shows resendText + "(60)" and the last one resendText + "(1)".
            final int left = i;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.resendButton.setText(activity.resendText + "(" + left + ")");
                }
            });
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                return;
            }
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ActivationbyPhoneActivity.resetResendButton(activity);
            }
        });
    }
}
