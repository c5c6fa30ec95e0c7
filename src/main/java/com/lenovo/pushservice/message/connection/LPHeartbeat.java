/*
 * Runs the heartbeat cycle through LPTimerUtil. sendHeartbeat schedules a repeating send task at
 * the configured interval, and startTimeout arms a one-shot timeout task when replies are
 * expected. A reply clears the missed count and cancels the timeout. stopSendHeartbeat sets the
 * stopped flag, so sendHeartbeatPacket refuses to ask the listener, and cancels both timers. All
 * timing values are read from PushConfig.dynamicConfig at call time.
 */
package com.lenovo.pushservice.message.connection;

import android.content.Context;

import com.lenovo.pushservice.bd.InvokeBdMonitor;
import com.lenovo.pushservice.bd.LogBdMonitor;
import com.lenovo.pushservice.service.PushConfig;
import com.lenovo.pushservice.util.LPLogUtil;
import com.lenovo.pushservice.util.LPTimerUtil;

public class LPHeartbeat {
    final String TAG = LPHeartbeat.class.getSimpleName();
    HeartbeatListener listener;
    /**
     * Reset to 0 both when a reply arrives and when sending stops.
     */
    int missedCount = 0;
    /**
     * When false, startTimeout and cancelTimeout do nothing. receiveHeartbeatReply still cancels
     * the timeout whatever this is set to.
     */
    boolean replyEnabled = true;
    /**
     * Set by stopSendHeartbeat and cleared only by sendHeartbeat.
     */
    boolean stopped;

    public LPHeartbeat(Context context, HeartbeatListener listener) {
        mContext = context;
        this.listener = listener;

        /**
         * Register log bd and invoke bd.
         */
        LogBdMonitor.getInstance(mContext).register(this);
        InvokeBdMonitor.getInstance(mContext).register(this);
    }

    Context mContext;

    private Runnable sendTask = new HeartbeatSendTask(this, "Heartbeat send");
    Runnable timeoutTask = new HeartbeatTimeoutTask(this, "Heartbeat timeout");

    /**
     * Waits for the reply only when replies are expected.
     */
    void startTimeout() {
        if (replyEnabled) {
            LPTimerUtil.runDelay(mContext, timeoutTask, PushConfig.dynamicConfig.heartbeatTimeout);
        }
    }

    boolean sendHeartbeatPacket() {
        // Parsed as (!stopped && listener != null) ? onSendHeartbeat() : false, so the listener is
        // never called while stopped or when it is null.
        return !stopped && listener != null ? listener.onSendHeartbeat() : false;
    }

    int getResendTimes() {
        return PushConfig.dynamicConfig.heartbeatResendTimes;
    }

    private int getHeartbeatTimeout() {
        return PushConfig.dynamicConfig.heartbeatTimeout;
    }

    private void cancelTimeout() {
        if (replyEnabled) {
            LPTimerUtil.cancel(mContext, timeoutTask);
        }
    }

    public void receiveHeartbeatReply() {
        LPLogUtil.stack(TAG, "receiveHeartbeatReply" + (PushConfig.NEW_HEARTBEAT ? ":NEW" : ""));
        missedCount = 0;
        // Cancels without checking replyEnabled, unlike cancelTimeout.
        LPTimerUtil.cancel(mContext, timeoutTask);
    }

    public void sendHeartbeat() {
        // Cleared first so that sends scheduled below reach the listener again.
        stopped = false;

        // Unless IDLE_SEND_HEARTBEAT is set, a schedule that is already pending is left alone, so
        // repeated calls don't push the next beat back.
        if (PushConfig.IDLE_SEND_HEARTBEAT || (!LPTimerUtil.isPending(mContext, sendTask))) {
            // Any old schedule and timeout are cleared before rescheduling, so two repeating send
            // tasks never run at once.
            LPTimerUtil.cancel(mContext, sendTask);
            cancelTimeout();

            // The first send fires one interval from now, then one interval apart.
            LPTimerUtil.runRepeat(mContext, sendTask, PushConfig.dynamicConfig.heartbeatInterval,
                    PushConfig.dynamicConfig.heartbeatInterval);
        }
    }

    public void setHeartbeatReply(boolean enabled) {
        replyEnabled = enabled;
    }

    public void stopSendHeartbeat() {
        LPLogUtil.stack(TAG, "stopSendHeartbeat");
        stopped = true;
        missedCount = 0;
        LPTimerUtil.cancel(mContext, sendTask);
        cancelTimeout();
    }

    @Override
    public String toString() {
        return "pending:" + LPTimerUtil.isPending(mContext, sendTask);
    }
}
