/*
 * Spreads playback change notices to other apps, widgets and the music service. Both notify paths
 * first send the action as a system broadcast. notifyChangedNow then updates the small widgets,
 * the big widgets and the service on the caller's thread. notifyChangedAsync instead queues that
 * update on a private background HandlerThread. The queue holds at most one pending update,
 * because each post drops the previous message; the context is kept in a shared field and read
 * when the message runs.
 */
package com.lenovo.music.business;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.lenovo.music.business.service.MusicService;
import com.lenovo.music.plugin.widget.MediaAppBigWidgetProvider;
import com.lenovo.music.plugin.widget.MediaAppWidgetProvider;
import com.lenovo.music.utils.LogHelper;

public final class NotifyController {

    private static NotifyController instance = null;
    private MediaAppWidgetProvider appWidgetProvider = MediaAppWidgetProvider.getInstance();
    private MediaAppBigWidgetProvider bigWidgetProvider = MediaAppBigWidgetProvider.getInstance();
    private Context context = null;
    /**
     * Message code shared by postUpdate and NotifyHandler; only messages with this code trigger an
     * update.
     */
    private int msgWhat = 65537;
    /**
     * Started in the constructor, so the handler exists before anything is posted.
     */
    private HandlerThread handlerThread = null;
    private NotifyHandler handler = null;

    private NotifyController() {
        startHandlerThread();
    }

    public static NotifyController getInstance() {
        if (instance == null) {
            instance = new NotifyController();
        }
        return instance;
    }

    public void updateSmallWidgets(MusicService service, int[] widgetIds) {
        appWidgetProvider.updateWidgets(service, widgetIds);
    }

    public void updateBigWidgets(MusicService service, int[] widgetIds) {
        bigWidgetProvider.updateMusicWidget(service, widgetIds);
    }

    /**
     * Redraws both widget kinds without a service: small widgets refresh and big widgets show
     * their default layout.
     */
    public void refreshWidgets(Context context) {
        appWidgetProvider.refresh(context);
        bigWidgetProvider.showDefaultWidget(context);
    }

    /**
     * Broadcasts the given action to notify launchers and widgets that a change has taken place in
     * the currently playing music.
     */
    public void notifyChanged(Context context, String what) {
        // Passes no extras, so the widget update runs asynchronously.
        notifyChangedAsync(context, what, null);
    }

    private void startHandlerThread() {
        handlerThread = new HandlerThread("handler_thread");
        handlerThread.start();
        handler = new NotifyHandler(handlerThread.getLooper());
    }

    private void postUpdate(Context context, String action) {
        // Dropping queued updates first makes a burst of notices collapse into one update carrying
        // the newest action; three quick posts leave only the last.
        handler.removeMessages(msgWhat);
        Message msg = handler.obtainMessage();
        msg.what = msgWhat;
        msg.obj = action;
        // The context goes in a field rather than in the message, so the handler reads whatever
        // context was set last.
        this.context = context;
        handler.sendMessage(msg);
    }

    private void updateWidgetsAndNotify(Context context, String what) {
        LogHelper.info("next_", "updateAppWidget is in.");
        LogHelper.info("next_", "updateAppWidget is in. context instanceof MusicService : "
                + (context instanceof MusicService));
        // Widgets and the service are updated only when the context is the MusicService itself;
        // any other context gets only the broadcast.
        if (context instanceof MusicService) {
            appWidgetProvider.notifyChange((MusicService) context, what);
            bigWidgetProvider.notifyChange((MusicService) context, what);
            ((MusicService) context).notifyChanged(what);
        }
    }

    /**
     * Broadcasts the given action to notify launchers and widgets that a change has taken place in
     * the currently playing music, and updates the widgets on the calling thread.
     */
    public void notifyChangedNow(Context context, String what, Bundle data) {
        // A null context or an empty action stops here, before anything is broadcast.
        if (context == null) {
            LogHelper.error(NotifyController.class.getSimpleName(), "notifyChanged: mContext is null.");
            return;
        }

        if (TextUtils.isEmpty(what)) {
            return;
        }
        LogHelper.info(NotifyController.class.getSimpleName(), "notifyChanged: " + what);

        Intent intent = new Intent(what);
        if (data != null) {
            intent.putExtras(data);
        }
        // On both paths the broadcast goes out before the widgets update.
        context.sendBroadcast(intent);

        updateWidgetsAndNotify(context, what);
    }

    /**
     * 异步的方式处理所有的Action
     */
    public void notifyChangedAsync(Context context, String what, Bundle data) {
        if (context == null) {
            LogHelper.error(NotifyController.class.getSimpleName(), "notifyChanged: mContext is null.");
            return;
        }

        if (TextUtils.isEmpty(what)) {
            return;
        }
        LogHelper.info(NotifyController.class.getSimpleName(), "notifyChanged: " + what);

        Intent intent = new Intent(what);
        if (data != null) {
            intent.putExtras(data);
        }
        context.sendBroadcast(intent);

        // Only the widget and service update is deferred; the broadcast above has already been
        // sent on the caller's thread.
        postUpdate(context, what);
    }

    public class NotifyHandler extends Handler {
        public NotifyHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.d(NotifyController.class.getSimpleName() + "",
                    "NotifyHandler is in ,handleMessage current thread: " + Thread.currentThread().getId());
            // Messages with any other code pass through without an update.
            if (msg.what == msgWhat) {
                String what = (String) msg.obj;
                // Runs on the background thread, so the widget providers and
                // MusicService.notifyChanged are called off the caller's thread here.
                updateWidgetsAndNotify(context, what);
            }
        }
    }
}
