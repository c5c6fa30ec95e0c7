/*
 * Handles the sleep-timer alarm broadcast. Each "sleep_alarm" delivery compares the stored sleep
 * count with the sleep total. When they match it shuts the player down; otherwise it broadcasts
 * how many steps remain. Either way it then increments the stored count, which lives in the app
 * environment so it persists between deliveries.
 */
package com.lenovo.music.business;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lenovo.music.MusicApp;
import com.lenovo.music.business.manager.MusicProxy;
import com.lenovo.music.business.service.DownloadProxyIpc;
import com.lenovo.music.business.service.MusicService;
import com.lenovo.music.utils.MusicUtils;

/**
 * Alarm定时器监听类
 */
public class AlarmReceiver extends BroadcastReceiver {
    public static final String TAG = AlarmReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.v(TAG, "AlamrReceiver recieved the alarm");
        // The count is read before the comparison and written back, plus one, after whichever
        // branch runs.
        int times = MusicApp.getAppEnvironment().getSleepCount();
        String iAction = intent.getAction();
        if ("sleep_alarm".equals(iAction)) {
            // Shutdown order: broadcast com.music.openlrc, clear the alarm, mark quitting, stop
            // the lock screen and playback, close all activities, stop MusicService, and finally
            // end the download process.
            if (times == MusicApp.getAppEnvironment().getSleepTotal()) {
                Log.v(TAG, "sleep_alarm: " + System.currentTimeMillis() + ", Music destory");
                context.getApplicationContext().sendBroadcast(new Intent("com.music.openlrc"));
                MusicUtils.setSleepAlarm(context, 0);
                // 置为正在退出状态
                MusicUtils.setQuiting(true);
                MusicProxy.stopLockScreen();
                MusicProxy.stopPlayback();

                MusicUtils.destroyAllActivities();

                Intent uIntent = new Intent(context.getApplicationContext(), MusicService.class);
                context.getApplicationContext().stopService(uIntent);
                // 终止下载进程
                DownloadProxyIpc.destroy();
            } else {
                Log.v(TAG, "sleep_alarm: " + System.currentTimeMillis() + ", sendBroadcast ");
                Intent i = new Intent("com.lenovo.music.timer_action");
                // Steps remaining, for example total 5 and count 2 send time=3.
                i.putExtra("time", MusicApp.getAppEnvironment().getSleepTotal() - times);
                context.sendBroadcast(i);
            }
            times++;
            MusicApp.getAppEnvironment().setSleepCount(times);
        }
    }
}
