/*
 * Binds an app to a push service over Android Messenger IPC and relays commands to it. The
 * constructor checks its arguments and loads the last stored message timestamp for the chosen
 * identity mode. startWork sets started, registers a receiver for the service-creation broadcast
 * and binds on a background thread. postCommand then sends each command with a sequence number in
 * what, the command code in arg1, and replies routed to a main-looper handler. stopWork unbinds or
 * force-stops, unregisters the receiver and clears started.
 */
package com.lenovo.pushsdk;

import android.content.Context;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import com.lenovo.pushservice.message.client.LPClientCommand;
import com.lenovo.pushservice.model.LPLocalDataModel;
import com.lenovo.pushservice.util.LPCollectionUtil;
import com.lenovo.pushservice.util.LPMessageWhat;
import com.lenovo.pushservice.util.LPServiceCheckUtil;
import com.lenovo.pushservice.util.LPStringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PushWorker {
    final String TAG = PushWorker.class.getSimpleName();

    /**
     * Told when an asynchronous stop has finished.
     */
    public interface Done {
        void done();
    }

    String appId;
    boolean openUserid;
    String openId;
    /**
     * Read from localStore at construction under timestampKey(), and sent as "timestamp" in the
     * bind-app bundle.
     */
    long timestamp;

    //用于持久化最后一次收到消息的时间戳 (key见timestampKey(), value:timestamp)
    private LocalStore localStore;

    /**
     * Uses open-id mode with a null openid and openUserid false.
     */
    public PushWorker(Context context, String appid, PushMessageCallback callback) {
        this(context, appid, null, callback);
    }

    public PushWorker(Context context, String appid, String openid, PushMessageCallback callback) {
        this(context, appid, openid, callback, false);
    }


    /**
     * Userid mode with no openid; timestampKey() then depends only on openUserid.
     */
    public PushWorker(Context context, String appid, boolean openUserid, PushMessageCallback callback) {
        this(context, appid, null, callback, openUserid);
    }

    /**
     * 是否开启userid
     */
    private PushWorker(Context context, String appid, String openid, PushMessageCallback mCallback, boolean openUserid) {
        // Each check throws before any field is assigned, so a rejected call leaves nothing
        // half-initialised.
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        if (TextUtils.isEmpty(appid)) {
            throw new IllegalArgumentException("appid is null");
        }
        if (mCallback == null) {
            throw new IllegalArgumentException("callback is null");
        }
        // Keeps the application context, so the worker does not hold a reference to the caller's
        // component context.
        mContext = context.getApplicationContext();
        appId = appid;
        openId = openid;
        callback = mCallback;
        this.openUserid = openUserid;
        packageName = mContext.getPackageName();
        DebugLog.stack(TAG, "init:2.4.7," + packageName);
        serviceHelper = new ServiceHelper(mContext);
        localStore = new LocalStore(mContext);
        // Must run after openId and openUserid are assigned, because timestampKey() reads both.
        timestamp = LPStringUtil.toLong(localStore.getValue(timestampKey()));
        messageWhat = new LPMessageWhat();
        // Service replies are handled on the main looper, whatever thread sent the command.
        replyMessenger = new Messenger(new ServiceReplyHandler(this, Looper.getMainLooper()));
    }

    /**
     * 获取 时间戳的key，用于存取时间戳
     */
    private String timestampKey() {
        // Userid mode wins even when an openid is set: openUserid true gives "user_timestamp",
        // openId "abc" gives "abc_timestamp", and a null or empty openId gives "null_timestamp".
        String value = openUserid ? "user" : TextUtils.isEmpty(openId) ? "null" : openId;
        return value + "_timestamp";
    }

    /**
     * 用于持久化 最后一次收到消息的时间戳
     */
    final void saveTimestamp(long timestamp) {
        // A zero or negative timestamp stores null under the key instead of a number.
        if (timestamp > 0) {
            localStore.putValue(timestampKey(), String.valueOf(timestamp));
        } else {
            localStore.putValue(timestampKey(), null);
        }
    }

    /**
     * 查找最合适的服务，并停止其它正在运行的服务
     */
    static LPServiceCheckUtil.ServiceInfo selectService(PushWorker worker) {
        // When a best service is found, other running services are passed to stopOtherServices,
        // and a non-null result from it sets info.exist; with no best service the method returns
        // null.
        LPServiceCheckUtil.ServiceInfo info = LPServiceCheckUtil.findBestService(worker.mContext);
        if (info != null) {
            DebugLog.log(worker.TAG, "Best service:" + info.toString());
            Map map = LPServiceCheckUtil.findRunningServices(worker.mContext);
            if (!LPCollectionUtil.isEmpty(map)) {
                DebugLog.log(worker.TAG, "Running services:" + map);
                if (LPServiceCheckUtil.stopOtherServices(worker.mContext, info, map.values()) != null) {
                    info.exist = true;
                }
            }
        } else {
            info = null;
        }
        return info;
    }

    // 参数未使用，始终以固定值发送
    static void postResultCommand(PushWorker worker, int cmd, int arg1, String arg2) {
        Bundle bundle = new Bundle();
        bundle.putInt("cmd", 1);
        bundle.putInt("arg1", 0);
        bundle.putString("arg2", null);
        worker.postCommand(LPClientCommand.RESULT, bundle);
    }

    /**
     * Sends MSG_STATUS with the worker's openid and appid alongside the message id.
     */
    static void reportMessage(PushWorker worker, String msgId) {
        Bundle bundle = new Bundle();
        bundle.putString("openid", worker.openId);
        bundle.putString("appid", worker.appId);
        bundle.putString("msgid", msgId);
        worker.postCommand(LPClientCommand.MSG_STATUS, bundle);
    }

    static void reportMessages(PushWorker worker, String[] msgIds) {
        // A null or empty array sends nothing; otherwise the ids are copied into an ArrayList, the
        // type putStringArrayList needs, and sent as one MSG_STATUS_BATCH command.
        if (msgIds != null && msgIds.length != 0) {
            Bundle bundle = new Bundle();
            bundle.putString("openid", worker.openId);
            bundle.putString("appid", worker.appId);
            ArrayList<String> list = new ArrayList<>();
            for (String msgId : msgIds) {
                list.add(msgId);
            }
            bundle.putStringArrayList("msgids", list);
            worker.postCommand(LPClientCommand.MSG_STATUS_BATCH, bundle);
        }
    }

    private Messenger replyMessenger;
    private LPMessageWhat messageWhat;

    private PostInterceptor postInterceptor;
    private ServiceCreateReceiver serviceCreateReceiver;
    private final int connectMode = 1;
    /**
     * Each task is created once per worker, so TaskScheduler.cancel receives the same Runnable
     * instance that was scheduled.
     */
    Runnable bindCheckTask = new BindCheckTask(this);
    Runnable startTimeoutTask = new StartTimeoutTask(this);
    /**
     * Delay in milliseconds: 300000 ms is five minutes between periodic checks.
     */
    private final long periodicCheckDelay = 300000L;
    Runnable periodicCheckTask = new PeriodicCheckTask(this);
    /**
     * Set by startWork and forwarded as "rebind" in the bind-app bundle.
     */
    boolean rebind;
	/*package*/ boolean started;
	/*package*/ boolean serviceCreated;
	/*package*/ String serviceVersion;
	/*package*/ String userid;
	/*package*/ ChannelWakePolicy channelWakePolicy = new ChannelWakePolicy();
	/*package*/ PushMessageCallback callback;
	/*package*/ OfflineMessagesPushListener offlineMessagesPushListener;

    /*package*/  ServiceConnection serviceConnection;
    /*package*/ ServiceHelper serviceHelper;
    /*package*/ Messenger serviceMessenger;
    /*package*/ boolean onlyWifiPush = true;
    /*package*/ Context mContext;
    /*package*/ String token;
    /*package*/ String packageName;

    /**
     * Does nothing unless started; every call starts a new thread running ServiceBindTask.
     */
    final void bindService() {
        if (started) {
            new Thread(new ServiceBindTask(this)).start();
        }
    }

    /*package*/ final boolean postCommand(int what, Bundle param) {
        if (started) {
            DebugLog.stack(getClass(), "postCommand:" + what);
            if (postInterceptor != null && postInterceptor.intercept(what, param)) {
                DebugLog.stack(getClass(), "post intercepted");
                return false;
            }

            if (isServiceBound()) {
                try {
                    Message msg = new Message();
                    msg.replyTo = replyMessenger;
                    // Each message gets the next number from messageWhat, and the caller's command
                    // code travels in arg1.
                    msg.what = messageWhat.next();
                    msg.arg1 = what;
                    msg.setData(param);
                    serviceMessenger.send(msg);
                } catch (DeadObjectException die) {
                    // For every command except 103, a dead service messenger is cleared and a
                    // rebind is started; for 103 the failure is dropped.
                    if (what != 103) {
                        DebugLog.error(getClass(), "服务信使已死，重新绑定");
                        serviceMessenger = null;
                        bindService();
                    }
                } catch (Exception ex) {
                    DebugLog.error(getClass(), "postCommand", ex);
                }
            }
            return true;
        }
        return false;
    }

    static boolean postTimeoutCommand(PushWorker worker, int what, Bundle param) {
        return worker.postCommand(LPClientCommand.TIMEOUT, null);
    }

    static boolean isCurrentIdentity(PushWorker worker, String userid, String token) {
        // Both userid and token must match the worker's current values for the identity to count
        // as current.
        boolean sameUserid = LPStringUtil.equalsString(worker.userid, userid);
        boolean sameToken = LPStringUtil.equalsString(worker.token, token);
        return sameUserid && sameToken;
    }

    static boolean markServiceCreated(PushWorker worker, boolean created) {
        worker.serviceCreated = true;
        return true;
    }

    /**
     * Bound status comes only from serviceMessenger, not from serviceConnection.
     */
    private boolean isServiceBound() {
        return serviceMessenger != null;
    }

    final void unbindService() {
        // serviceConnection is nulled after the attempt, so a second call does nothing; an error
        // from unbindService is logged, not thrown.
        if (serviceConnection != null) {
            try {
                mContext.unbindService(serviceConnection);
            } catch (Exception e) {
                DebugLog.error(TAG, "unbindService", e);
            }
            serviceConnection = null;
        }
    }

    static void postStartWork(PushWorker worker) {
        Bundle bundle = new Bundle();
        bundle.putString("pkg", worker.packageName);
        bundle.putString("appid", worker.appId);
        bundle.putLong("timestamp", worker.timestamp);
        bundle.putString("openid", worker.openId);
        bundle.putBoolean("openUserid", worker.openUserid);
        bundle.putInt("channelWakePolicy", worker.channelWakePolicy.get());
        bundle.putBoolean("rebind", worker.rebind);
        bundle.putBoolean("onlyWifiPush", worker.onlyWifiPush);
        // Sends BIND_APP with the worker's configuration; with startTimeout above zero,
        // startTimeoutTask runs that many milliseconds later.
        worker.postCommand(LPClientCommand.BIND_APP, bundle);
        if (worker.startTimeout > 0L) {
            TaskScheduler.schedule(worker.startTimeoutTask, worker.startTimeout);
        }
    }

    static void restartPeriodicCheck(PushWorker worker) {
        // Cancelling first keeps at most one periodic check pending. The delay is
        // periodicCheckDelay.
        TaskScheduler.cancel(worker.periodicCheckTask);
        TaskScheduler.schedule(worker.periodicCheckTask, worker.periodicCheckDelay);
    }

    static void onServiceCreate(PushWorker worker) {
        DebugLog.stack(worker.TAG, "onServiceCreate");
        // The bind check is cancelled because the service announced itself; ServiceCreatedTask
        // follows after 500 ms.
        TaskScheduler.cancel(worker.bindCheckTask);
        TaskScheduler.schedule(new ServiceCreatedTask(worker), 500L);
    }

    /**
     * 开启或关闭当前应用的推送
     */
    public static void setEnable(Context context, boolean enable) {
        // Static and keyed by the app's package name, so it works without a PushWorker instance.
        LPLocalDataModel model = LPLocalDataModel.getInstance(context);
        model.setEnable(context.getPackageName(), enable);
    }

    /**
     * 返回推送所需的权限
     */
    public List getRequiredPermissions() {
        return PushUtil.getPushPermissions();
    }

    /**
     * 服务版本
     */
    public String getServiceVersion() {
        return serviceVersion;
    }

    /**
     * 获取token
     */
    public String getToken() {
        return token;
    }

    /**
     * 获取userid
     */
    public String getUserid() {
        return userid;
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * 设置通道唤醒策略，为null时忽略
     */
    public void setChannelWakePolicy(ChannelWakePolicy policy) {
        if (policy != null) {
            channelWakePolicy = policy;
        }
    }

    long startTimeout;

    @Deprecated
    public void setLogConfig(boolean printLogCat, boolean writeLogger, String logPath) {
    }

    /**
     * 设置离线消息推送监听
     */
    public void setOfflineMessagesPushListener(OfflineMessagesPushListener listener) {
        this.offlineMessagesPushListener = listener;
    }

    /**
     * 设置仅在wifi连接时进行推送，默认true
     */
    public void setOnlyWifiPush(boolean onlyWifi) {
        onlyWifiPush = onlyWifi;
    }

    public void setStartTimeout(long second) {
        // Converts seconds to milliseconds: 15 becomes 15000. Zero or a negative value means
        // postStartWork schedules no timeout.
        startTimeout = second * 1000L;
    }

    /**
     * 启动推送，等效于startWork(false)
     */
    public void startWork() throws PushException {
        startWork(false);
    }

    /**
     * 保存传入的时间戳后启动推送
     *
     * @throws PushException 已启动时抛出
     */
    @Deprecated
    public void startWork(long timestamp) throws PushException {
        // Only a positive timestamp is applied. It is persisted unless userid mode is on with an
        // empty openId, and it is set before startWork checks started, so it changes even when
        // that call throws.
        if (timestamp > 0) {
            this.timestamp = timestamp;
            if (!openUserid || !TextUtils.isEmpty(openId)) {
                saveTimestamp(this.timestamp);
            }
        }
        startWork();
    }

    /**
     * 启动长连接任务
     */
    public void startWork(boolean rebind) throws PushException {
        // A second start without stopWork throws PushException.
        if (started) {
            throw new PushException("started yet");
        }
        DebugLog.stack(TAG, "startWork");
        started = true;
        this.rebind = rebind;
        // Cleared on each start so a flag from an earlier session does not carry over.
        serviceCreated = false;

        // The receiver is created once and reused on later starts.
        if (serviceCreateReceiver == null) {
            serviceCreateReceiver = new ServiceCreateReceiver(this);
        }
        // A registration failure is swallowed, and binding goes ahead regardless.
        try {
            mContext.registerReceiver(serviceCreateReceiver, new IntentFilter("com.lenovo.action.push.SERVICE_CREATE"));
        } catch (Throwable e) {
        }
        bindService();
    }

    /**
     * 停止推送
     */
    public void stopWork() throws PushException {
        // Stopping a worker that is not started throws PushException.
        if (!started) {
            throw new PushException("stopped yet");
        }
        DebugLog.stack(TAG, "stopWork");
        TaskScheduler.destroy();
        // UNBIND_APP is posted while started is still true, because postCommand sends nothing once
        // started is false; that is why started is cleared last.
        if (isServiceBound()) {
            Bundle param = new Bundle();
            param.putString("pkg", packageName);
            param.putString("openid", openId);
            postCommand(LPClientCommand.UNBIND_APP, param);
            unbindService();
            serviceMessenger = null;
        } else {
            // With no bound service, the push is stopped through PushUtil.forceStop using the
            // worker's identity.
            PushUtil.forceStop(mContext, appId, openUserid, openId, null);
        }
        try {
            mContext.unregisterReceiver(serviceCreateReceiver);
        } catch (Throwable e) {
            //接收器可能未注册
        }
        started = false;
    }
}
