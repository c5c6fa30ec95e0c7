/*
 * Decides whether a new connection may be opened now, from the device's screen state, network type
 * and time. allowConnect snapshots these into a ConnectRecord and runs checks that receive both
 * this restrictor and the record. On wifi only the frequency check runs; on other networks a
 * traffic check must pass first. An allowed attempt cancels the pending thaw task and pushes the
 * record onto a capped, newest-first history.
 */
package com.lenovo.pushservice.message.connection;

import android.content.Context;

import com.lenovo.pushservice.bd.InvokeBdMonitor;
import com.lenovo.pushservice.bd.LogBdMonitor;
import com.lenovo.pushservice.util.LPDevUtil;
import com.lenovo.pushservice.util.LPLogUtil;
import com.lenovo.pushservice.util.LPNetworkUtil;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Restrict connection by alternative frequency threshold.
 * 
 */
class LPConnectRestrictor implements LPConnectAllower {
    final String TAG = LPConnectRestrictor.class.getSimpleName();
    Context mContext;
    /**
     * Upper bound on the history; once reached, each allowed attempt drops the oldest entry, so
     * the size stays at 100.
     */
    private final int maxRecords = 100;
    /**
     * Records information of current connection and connects before.
     */
    List records = Collections.synchronizedList(new LinkedList());
    ThawTask thawTask;
    ConnectThawer thawer;

    public LPConnectRestrictor(Context context, ConnectThawer connectThawer) {
        mContext = context;
        this.thawer = connectThawer;
        thawTask = new ThawTask(this);

        /**
         * Register log bd and invoke bd.
         */
        LogBdMonitor.getInstance(mContext).register(this);
        InvokeBdMonitor.getInstance(mContext).register(this);
    }

    @Override
    public boolean allowConnect() {
        final int startIndex = 0;
        boolean allowed = false;

        // The record is built before any check runs, so the checks see the state of this attempt.
        ConnectRecord record = new ConnectRecord();
        record.screenOn = !(LPDevUtil.isScreenOff(mContext));
        record.wifi = LPNetworkUtil.isWifi(mContext);
        record.time = System.currentTimeMillis();

        if (record.wifi == true /* if wifi */) {
            allowed = new ConnectFrequencyCheck(this, record).check();
        } else {
            // && short-circuits, so when the traffic check refuses, no frequency check object is
            // created or run.
            allowed = new MobileTrafficCheck(this, record).check() && new ConnectFrequencyCheck(this, record).check();
        }
        if (allowed) {
            /**
             * Every time need to alternative the waiting for next connection,
             * the task can be canceled.
             */
            LPLogUtil.log(TAG, "allow to connect");
            // A connection is going ahead, so any scheduled thaw is no longer needed.
            thawTask.cancel();

            // Locking this makes the size test, tail removal and head insert one step against
            // other code locking this object. The list's own lock covers only single calls.
            synchronized (this) {
                // Example: with 100 entries, index 99 (the oldest) is removed and the new record
                // goes in at index 0, leaving 100.
                if ((records.size() == maxRecords)) {
                    records.remove(records.size() - 1);
                }
                records.add(startIndex, record);
            }
        } else {
            LPLogUtil.log(TAG, "refuse to connect");
        }

        return allowed;
    }

    @Override
    public String getRefuseMessage() {
        return "Not allow to connect!";
    }

    @Override
    public String toString() {
        return records.toString();
    }
}
