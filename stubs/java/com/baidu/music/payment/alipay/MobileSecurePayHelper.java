/*
 * Stand-in for the payment vendor's "is the secure payment service installed" helper
 * (MobileSecurePayHelper of the payment.alipay helpers), which no registry serves. It answers
 * that the service is not there, so no purchase is ever made: the app stays unpaid.
 */
package com.baidu.music.payment.alipay;

import android.content.Context;

public class MobileSecurePayHelper {

    public MobileSecurePayHelper(Context context) {
    }

    public boolean detectMobile_sp() {
        return false;
    }
}
