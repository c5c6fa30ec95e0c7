/*
 * Asks the SUS update server whether one package has a newer version and reacts to the answer.
 * checkUpdate starts only when the package's shared UpdateStatus is idle and a network is
 * available. It then marks the status as checking, records the check time and sends an
 * asynchronous query with the package's version code and channel. The answer arrives in
 * onUpdateNotification, which builds an UpdateInfo, dispatches on its result string through
 * TaskRunner, and then ends the check. For a new version it may post a notification or open
 * LenovoUpdateInfoActivity, and it saves the info; the on* methods are hooks for subclasses.
 */
package com.lenovo.lenovoabout.update;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lenovo.lenovoabout.LenovoUpdateInfoActivity;
import com.lenovo.lenovoabout.api.AboutConfig;
import com.lenovo.lenovoabout.api.IChannelAdapter;
import com.lenovo.lenovoabout.update.base.NetworkHelper;
import com.lenovo.lenovoabout.update.base.TaskRunner;
import com.lenovo.lenovoabout.update.base.ToastHelper;
import com.lenovo.lenovoabout.utils.UpdateInfo;
import com.lenovo.lps.sus.EventType;
import com.lenovo.lps.sus.QueryResult;
import com.lenovo.lps.sus.SUS;
import com.lenovo.lps.sus.SUSListener;
import com.lenovo.lps.sus.SUSSetting;
import com.lenovo.music.R;

public class UpdateInspectorImpl implements UpdateInspector, SUSListener {
    Context context;
    TaskRunner taskRunner;
    NetworkHelper networkChecker;
    ToastHelper uiMessenger;
    UpdatePrefHelper prefHelper;
    String packageName;
    UpdateNotifier notifier;
    UpdateStatus updateStatus;
    AboutConfig aboutConfig;

    /**
     * Built once by getAppInfo and reused. checkUpdate writes the adapted channel back into it, so
     * later checks pass the already-adapted value to the adapter again.
     */
    AppInfo appInfo = null;
    IChannelAdapter channelAdapter = null;
    /**
     * Set on each checkUpdate call and read when the answer arrives.
     */
    boolean showNotificationOnUpdate = false;
    boolean showDialogOnUpdate = false;
    private boolean forceUpdate = false;

    public UpdateInspectorImpl(Context context, String packageName) {
        this.context = context.getApplicationContext();
        this.packageName = packageName;
        taskRunner = new TaskRunner();
        networkChecker = new NetworkHelper(this.context);
        uiMessenger = new ToastHelper(this.context);
        prefHelper = new UpdatePrefHelper(this.context, packageName);
        notifier = new UpdateNotifier(this.context, packageName);
        updateStatus = UpdateStatus.getStatus(packageName);
        aboutConfig = new AboutConfig(this.context);
        // A channel adapter registered on AboutConfig is picked up here; setChannelAdapter can
        // replace it later.
        if (AboutConfig.getChannelAdapter() != null) {
            this.setChannelAdapter(AboutConfig.getChannelAdapter());
        }
    }

    public void setChannelAdapter(IChannelAdapter channelAdapter) {
        this.channelAdapter = channelAdapter;
    }

    public UpdateInspectorImpl(Context context) {
        this(context, context.getPackageName());
    }

    @Override
    public void enableUpdatePrompt() {
        uiMessenger.setEnabled(true);
    }

    @Override
    public void disableUpdatePrompt() {
        uiMessenger.setEnabled(false);
    }

    /**
     * Like the two methods above, this only switches the toast messenger; checkUpdate does not
     * consult it.
     */
    @Override
    public void setUpdateEnabled(boolean enable) {
    	uiMessenger.setEnabled(enable);
    }
    
    @Override
    public void checkUpdate(boolean showNotification, boolean showDialog) {
        // The status is shared per package with UpdateDownloader, so a running download also
        // blocks a new check.
        if (!updateStatus.isIdle()) {
            Log.e("UpdateInspectorImpl", "checkUpdate: checking update.");
            return;
        }
        if (!networkChecker.isNetworkAvailable()) {
            Log.e("UpdateInspectorImpl", "checkUpdate: No available network.");
            return;
        }
        // Marks the status as checking before the query is sent, so a second call during the
        // request returns early.
        startCheckingUpdate();
        showNotificationOnUpdate = showNotification;
        showDialogOnUpdate = showDialog;
        AppInfo local_app = getAppInfo();
        if (channelAdapter != null) {
            // The adapter may map the channel read from the manifest to another value before it is
            // sent.
            local_app.channel = channelAdapter.getAdapterChannel(local_app.channel);
        }
        // SUS's own prompts are disabled; results reach the user through this class's
        // notification, dialog and toasts.
        SUSSetting.setPatchUpdateEnableFlag(true);
        SUS.setAllPromptDisableFlag(true);
        SUS.setDebugModeFlag(true);
        SUS.AsyncQueryLatestVersionByPackageName(context,
                local_app.packageName, local_app.versionCode, local_app.channel);
    }

    void startCheckingUpdate() {
        Log.d("UpdateInspectorImpl", "startCheckingUpdate");
        // Registering here routes the query response to onUpdateNotification; finishCheckingUpdate
        // unregisters it again.
        SUS.setSUSListener(this);
        updateStatus.markChecking();
        runTask(new Runnable() {
            @Override
            public void run() {
                // The time is stored when a check begins, not when it succeeds, so
                // shouldCheckUpdate also counts checks that got no answer.
                prefHelper.setLastCheckUpdateTime(System.currentTimeMillis());
                onCheckingStarted();
            }
        });
    }

    void finishCheckingUpdate() {
        Log.d("UpdateInspectorImpl", "finishCheckingUpdate");
        SUS.setSUSListener(null);
        // Returning to idle lets checkUpdate start again.
        updateStatus.reset();
        runTask(new Runnable() {
            @Override
            public void run() {
                onCheckingFinished();
            }
        });
    }

    public void onCheckingStarted() {
    };

    public void onCheckingFinished() {
    }

    /**
     * True when the stored time or the interval is negative, or when more than the interval has
     * passed. For example, last check at 1000 ms, interval 500 ms and now 1600 ms gives 600 > 500,
     * so true.
     */
    public boolean shouldCheckUpdate() {
        long last_checking_time = prefHelper.getLastCheckUpdateTime();
        long min_checking_interval = aboutConfig.getMinCheckIntervalTime();
        return last_checking_time < 0 || min_checking_interval < 0
                || (System.currentTimeMillis() - last_checking_time) > min_checking_interval;
    }

    void handleQueryResult(final UpdateInfo update_info) {
        // Any other result string, including null, matches no branch and produces no callback.
        if ("SUCCESS".equals(update_info.resultion)) {
            runTask(new Runnable() {
                @Override
                public void run() {
                    handleUpdateInfo(update_info);
                }
            });
        } else if ("LATESTVERSION"
                .equals(update_info.resultion)) {
            runTask(new Runnable() {
                @Override
                public void run() {
                    UpdateInspectorImpl.this.onLatestVersion();
                }
            });
        } else if ("NOTFOUND"
                .equals(update_info.resultion)) {
            runTask(new Runnable() {
                @Override
                public void run() {
                    UpdateInspectorImpl.this.onNotFound();
                }
            });
        } else if ("EXCEPTION"
                .equals(update_info.resultion)) {
            runTask(new Runnable() {
                @Override
                public void run() {
                    onError("resultion is EXCEPTION.");
                }
            });
        }
    }
    
    @Override
	public void setForceUpdate(boolean force) {
		forceUpdate = force;
	}

	void handleUpdateInfo(UpdateInfo update_info) {
        int new_version_code = update_info.getVersionCode();
        prefHelper.setLastUpdateVersionCode(new_version_code);
        int lastPromtVersionCode = prefHelper.getLastPromtVersionCode();
        boolean isPromptNewVersion = prefHelper.isPromtNewVersion();
        
        // Prompts when prompting is on and the new code is above the last one prompted for, or
        // when forceUpdate is set. For example, last prompted 10 and new 12 prompts, while new 10
        // does not. The prompted code is recorded only when a notification or dialog was
        // requested.
        if ((isPromptNewVersion && new_version_code > lastPromtVersionCode) || forceUpdate) {
            if (showNotificationOnUpdate) {
                showNotification(update_info);
                prefHelper.setLastPromtVersionCode(new_version_code);
            }
            if (showDialogOnUpdate) {
                showDialog(update_info);
                prefHelper.setLastPromtVersionCode(new_version_code);
            }
        }
        // The info and fetch time are saved whether or not a prompt was shown;
        // UpdateDownloader.start reads this saved query result.
        prefHelper.setLastUpdateInfo(update_info);
        prefHelper.setLastUpdateInfoFetchedTime(System.currentTimeMillis());
        onUpdate(update_info);
    }

    public void onUpdate(final UpdateInfo update_info) {
        Log.d("UpdateInspectorImpl", "onUpdate");
    }

    public void onLatestVersion() {
        Log.d("UpdateInspectorImpl", "onLatesVersion");
        uiMessenger.showToast(R.string.SUS_MSG_LATESTVERSION);
    }

    public void onNotFound() {
        Log.d("UpdateInspectorImpl", "onNotFound");
        uiMessenger.showToast(R.string.SUS_MSG_NOTFOUND);
    }

    public void onError(String error) {
        Log.d("UpdateInspectorImpl", "onError: " + error);
        uiMessenger.showToast(R.string.SUS_MSG_UPDATE_EXCEPTION);
    }

    @Override
    public void onUpdateNotification(EventType eventType, String param,
            Object data, long sus_deltaLength) {
        // Only SUS_QUERY_RESP is handled; for any other event the check still ends below, without
        // a callback.
        switch (eventType) {
        case SUS_QUERY_RESP:
            Log.d("SusUpdateInspector", "onUpdateNotification: " + param);
            // For this event, data is cast unchecked and must be a QueryResult.
            QueryResult queryResult = (QueryResult) data;
            UpdateInfo update_info = new UpdateInfo(queryResult);
            handleQueryResult(update_info);
            break;
        }
        // Runs for every event, clearing the listener and resetting the status.
        finishCheckingUpdate();
    }

    protected void showNotification(UpdateInfo update_info) {
        Log.d("UpdateInspectorImpl", "showNotification");
        AppInfo local_app = getAppInfo();
        notifier.showUpdateNotification(local_app, update_info);
    }

    protected void showDialog(UpdateInfo update_info) {
        Log.d("UpdateInspectorImpl", "showDialog");
        try {
            Intent intent = new Intent(context, LenovoUpdateInfoActivity.class);
            // NEW_TASK is needed because the stored context is the application context, not an
            // Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            intent.putExtra("package_name", packageName);
            context.startActivity(intent);
        } catch (Exception e) {
        }
    }

    void runTask(Runnable task) {
        taskRunner.execute(task);
    }

    @Override
    public AppInfo getAppInfo() {
        // Created on first use and cached for later calls.
        if (appInfo == null) {
            appInfo = new AppInfo(context, packageName);
        }
        return appInfo;
    }
}
