/*
 * Decides, after a failed connect, whether to retry immediately or fall back to a timed reconnect.
 * continueConnect counts immediate retries against dynamicConfig.reconnectTimes. When they run
 * out, it zeroes the count and starts the ReconnectTimer. reset zeroes the count and stops the
 * timer, and can restart it.
 */
package com.lenovo.pushservice.message.connection;

import android.content.Context;

import com.lenovo.pushservice.bd.InvokeBdMonitor;
import com.lenovo.pushservice.bd.LogBdMonitor;
import com.lenovo.pushservice.service.PushConfig;
import com.lenovo.pushservice.util.LPLogUtil;

public class LPReconnection {
    private final String TAG = LPReconnection.class.getSimpleName();
    ReconnectTimeupListener listener;
    Context mContext;
    /**
     * Immediate retries used since the last reset or since the retries last ran out.
     */
    private int retryCount = 0;
    private ReconnectAction reconnectTask;

    public LPReconnection(Context context, ReconnectTimeupListener listener) {
        mContext = context;
        this.listener = listener;
        reconnectTask = new ReconnectTimer(this);

        /**
         * Register log bd and invoke bd.
         */
        LogBdMonitor.getInstance(mContext).register(this);
        InvokeBdMonitor.getInstance(mContext).register(this);
    }

    private int getReconnectInterval() {
        return PushConfig.dynamicConfig.reconnectInterval;
    }

    private void onRetriesExhausted() {
        reconnectTask.startTimer();
    }

    /**
     * Whether connection should be retried right away.<br>
     * True to retry connect directly<br>
     * False when auto reconnect is off or the retries are used up (the
     * reconnect timer is started then)
     */
    public boolean continueConnect() {
        boolean cc = false;

        /**
         * No auto reconnect
         */
        if (PushConfig.dynamicConfig.reconnectTimes <= 0) {
            cc = false;
        } else {
            /**
             * Force to reconnect
             */
            if (PushConfig.dynamicConfig.reconnectInterval <= 0) {
                cc = true;
            } else {
                if (retryCount < PushConfig.dynamicConfig.reconnectTimes) {
                    retryCount++;
                    cc = true;
                } else {
                    retryCount = 0;
                    onRetriesExhausted();
                }
            }
        }
        return cc;
    }

    public void reset() {
        reset(false);
    }

    public void reset(boolean notify) {
        LPLogUtil.stack(TAG, "reset:" + notify);
        retryCount = 0;

        // The timer is stopped before the optional restart, so reset(true) begins a fresh timer
        // rather than leaving an old one running.
        reconnectTask.stopTimer();
        if (notify) {
            onRetriesExhausted();
        }
    }

    @Override
    public String toString() {
        // Shows only the current retry count.
        return String.valueOf(retryCount);
    }
}
