/*
 * Stand-in for the voice recognition vendor client (com.baidu.voicerecognition.android.m), which
 * no registry serves and whose recognition service is not rebuilt. Starting a session reports
 * "started" and then a network error (type 2, code 262146) to the listener, so callers take
 * their error path; stop/cancel end the session; the volume is 0.
 */
package com.baidu.voicerecognition.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class m {

    public interface b {
        void onClientStatusChange(int status, Object obj);

        void onNetworkStatusChange(int status, Object obj);

        void onError(int errorType, int errorCode);
    }

    private static m sInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private b mListener;

    private m() {
    }

    public static synchronized m a(Context context) {
        if (sInstance == null) {
            sInstance = new m();
        }
        return sInstance;
    }

    /** Releases the client. */
    public static synchronized void a() {
        sInstance = null;
    }

    /** Starts a session: 0 when started, 4 when one is already running. */
    public synchronized int a(final b listener, n config) {
        if (mListener != null) {
            return 4;
        }
        mListener = listener;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onClientStatusChange(0, null);
                listener.onError(2, 262146);
                synchronized (m.this) {
                    mListener = null;
                }
            }
        });
        return 0;
    }

    /** Stops or cancels the session. */
    public synchronized void c() {
        mListener = null;
    }

    /** The input volume. */
    public long d() {
        return 0;
    }
}
