package com.lenovo.music.plugin.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.lenovo.music.MusicApp;

/**
 * Brings up the music lock screen (LockScreenActivity) when the screen turns off, while the
 * setting "lock screen by music" is on. The music service registers it for as long as it runs
 * (the screen-off broadcast reaches registered receivers only).
 */
public class LockScreenStarter extends BroadcastReceiver {

    private static LockScreenStarter registered;
    private static Context registeredWith;

    /** Registers for the service; a registration left by an earlier service is moved over. */
    public static synchronized void register(Context context) {
        if (registered != null && registeredWith != context) {
            unregister(registeredWith);
        }
        if (registered == null) {
            registered = new LockScreenStarter();
            registeredWith = context;
            context.registerReceiver(registered, new IntentFilter(Intent.ACTION_SCREEN_OFF));
        }
    }

    public static synchronized void unregister(Context context) {
        if (registered != null) {
            try {
                context.unregisterReceiver(registered);
            } catch (IllegalArgumentException e) {
                // not registered there any more
            }
            registered = null;
            registeredWith = null;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())
                && MusicApp.getSettings().isLockScreenByMusic()) {
            Intent lock = new Intent(context, LockScreenActivity.class);
            lock.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION
                    | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            context.startActivity(lock);
        }
    }
}
