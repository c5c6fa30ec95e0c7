/*
 * Schedules a self-reposting tick on the main looper, so the task runs on the main thread. The
 * first run comes one period after start, not immediately, and each run queues the next one after
 * another period.
 */
package com.lenovo.lenovoabout.update.base;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a task on the main thread every period ms between start() and stop().
 */
public class RefreshTimer {
    Handler handler = new Handler(Looper.getMainLooper());
    Runnable task;
    long period;
    boolean running;

    Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (running) {
                task.run();
                handler.postDelayed(this, period);
            }
        }
    };

    public RefreshTimer(Runnable task, long period) {
        this.task = task;
        this.period = period;
    }

    public void start() {
        // Calling stop first removes any pending tick, so calling start twice never schedules two
        // chains.
        stop();
        running = true;
        handler.postDelayed(tick, period);
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(tick);
    }
}
