package com.baidu.music.payment.alipay;

import android.content.Context;

/**
 * Monthly (包月) purchases. No purchase flow of it is used by the app; it is held by OnlineManagerEngine.
 */
public class FirmPaymentManager {

    private static FirmPaymentManager instance = null;

    private Context mContext;

    private FirmPaymentManager(Context context) {
        mContext = context;
    }

    public static synchronized FirmPaymentManager getInstance(Context context) {
        if (instance == null) {
            instance = new FirmPaymentManager(context);
        }
        return instance;
    }
}
