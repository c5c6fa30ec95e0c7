/*
 * Stand-in for the payment vendor's payer (MobileSecurePayer of the payment.alipay helpers),
 * which no registry serves. Paying always ends unpaid: the callback gets a result whose status is
 * "user cancelled" (6001), so the purchase checks of the callers stay in force.
 */
package com.baidu.music.payment.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class MobileSecurePayer {

    public interface PayCallback {
        void onFinish(String result);
    }

    public boolean pay(String orderInfo, final PayCallback callback, Activity activity) {
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onFinish("resultStatus={6001};memo={unpaid};result={}");
                }
            });
        }
        return false;
    }
}
