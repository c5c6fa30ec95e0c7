/*
 * Runs the push service core on Android: client apps send commands through the Messenger returned
 * by onBind, handleClientCommand dispatches them, and bind, unbind, IM and status requests go out
 * through an LPTcpManager connection. Registrations live in the shared bindClients map, keyed by
 * package plus optional user id, and each change is saved as JSON so loadBindClients can restore
 * it on the first start. Screen, lock, network and 3G monitors call back into this object, and
 * applyEffectStrategy then binds, unbinds or drops the connection. Server events come back through
 * the process* callbacks and reach client Messengers through sendToClient. startMission must run
 * before anything else, because most entry points return early while started is false.
 */
package com.lenovo.pushservice.message;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.lenovo.pushsdk.ChannelWakePolicy;
import com.lenovo.pushsdk.ServiceCode;
import com.lenovo.pushservice.bd.InvokeBdMonitor;
import com.lenovo.pushservice.bd.LogBdMonitor;
import com.lenovo.pushservice.component.LPSynchronizedMap;
import com.lenovo.pushservice.message.client.LPClientCommand;
import com.lenovo.pushservice.message.client.LPCommandFields;
import com.lenovo.pushservice.message.client.command.LPSendBatchBindApp;
import com.lenovo.pushservice.message.client.command.LPSendBindApp;
import com.lenovo.pushservice.message.client.command.LPSendBindIm;
import com.lenovo.pushservice.message.client.command.LPSendDevInfo;
import com.lenovo.pushservice.message.client.command.LPSendIm;
import com.lenovo.pushservice.message.client.command.LPSendLenovoimAuth;
import com.lenovo.pushservice.message.client.command.LPSendMsgStatus;
import com.lenovo.pushservice.message.client.command.LPSendMsgStatusBatch;
import com.lenovo.pushservice.message.client.command.LPSendObject;
import com.lenovo.pushservice.message.client.command.LPSendUnbindApp;
import com.lenovo.pushservice.message.client.command.LPSendUnbindIm;
import com.lenovo.pushservice.message.client.command.LPUnknownCommand;
import com.lenovo.pushservice.message.connection.LPTcpManager;
import com.lenovo.pushservice.message.protocol.util.LPProtobufUtil;
import com.lenovo.pushservice.message.server.LPPushResult;
import com.lenovo.pushservice.message.server.LPReceiveServerMessage;
import com.lenovo.pushservice.message.server.LPServerMessageHandler;
import com.lenovo.pushservice.message.server.event.LPReceiveAuthResult;
import com.lenovo.pushservice.message.server.event.LPReceiveBindAppResult;
import com.lenovo.pushservice.message.server.event.LPReceiveBindImResult;
import com.lenovo.pushservice.message.server.event.LPReceiveConfig;
import com.lenovo.pushservice.message.server.event.LPReceiveDisablePush;
import com.lenovo.pushservice.message.server.event.LPReceiveIm;
import com.lenovo.pushservice.message.server.event.LPReceiveKickApp;
import com.lenovo.pushservice.message.server.event.LPReceiveKickIm;
import com.lenovo.pushservice.message.server.event.LPReceiveMessage;
import com.lenovo.pushservice.message.server.event.LPReceiveMessageBatch;
import com.lenovo.pushservice.message.server.event.LPReceiveModifyClient3GState;
import com.lenovo.pushservice.message.server.event.LPReceiveReportDevInfo;
import com.lenovo.pushservice.message.server.event.LPReceiveUnbindAppResult;
import com.lenovo.pushservice.model.LPLocalDataModel;
import com.lenovo.pushservice.model.LPState3GModel;
import com.lenovo.pushservice.model.PushClientConfig;
import com.lenovo.pushservice.service.PushConfig;
import com.lenovo.pushservice.service.PushService;
import com.lenovo.pushservice.tcp.TcpException;
import com.lenovo.pushservice.util.LPCollectionUtil;
import com.lenovo.pushservice.util.LPDevUtil;
import com.lenovo.pushservice.util.LPLogUtil;
import com.lenovo.pushservice.util.LPMessageWhat;
import com.lenovo.pushservice.util.LPNetworkUtil;
import com.lenovo.pushservice.util.LPProcessUtil;
import com.lenovo.pushservice.util.LPServiceCheckUtil;
import com.lenovo.pushservice.util.LPTimerUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 实现Lenovo push服务的核心类:
 * <p>
 * 1、接收客户端请求:注册服务请求和发送消息请求<br/>
 * 2、状态感知:屏幕开关、网络状况、TCP连接状态和服务时钟<br/>
 * 3、重连策略<br/>
 * 4、把下行消息转发到指定客户端<br/>
 * 5、支持消息缓存<br/>
 * 6、支持TCP连接拦截器
 */
public class LPServiceMessenger implements LPAnonTokenHandler.GetAnonTokenCallback, LPLockedScreenMonitor.ScreenLockedObserver,
        LPNetStateMonitor.NetStateObserver, LPScreenMonitor.ScreenObserver, LPServiceContext,
        LPState3GMonitor.State3GObserver, LPTcpManager.ConnectionStateChangeListener, LPTcpManager.IntentInterceptor,
        LPReceiveServerMessage {
    /**
     * Owning service; getContext returns its application context, and every model, monitor and
     * timer call here uses that context.
     */
    PushService pushService;
    final String TAG = LPServiceMessenger.class.getSimpleName();
    /**
     * Created in startMission around a MessageHandler on the main looper, so onBind needs
     * startMission to have run first.
     */
    private Messenger serviceMessenger;
    /**
     * Supplies the what value stamped on each outgoing client Message through next().
     */
    LPMessageWhat messageWhat;
    /**
     * Set by startMission, cleared by stopMission; checked first by sendToClient, the interceptors
     * and every monitor or connection callback.
     */
    boolean started;
    LPTcpManager tcpManager;
    /**
     * Registrations keyed by buildClientKey or buildOpenUseridKey. Loops iterate over clone() so
     * they can remove or re-put entries on the live map while they iterate.
     */
    LPSynchronizedMap bindClients = new LPSynchronizedMap();
    /**
     * Lets loadBindClients run only on the first startMission; a later start after stopMission
     * keeps the empty map that reset left.
     */
    private boolean firstStart = true;
    /**
     * Consulted by applyEffectStrategy: if any strategy reports shouldDisconnect while TCP is
     * started and unbinding is requested, the connection is stopped instead of rebinding clients.
     */
    private PushStrategy[] strategies = new PushStrategy[]{new PushDisabledStrategy(this), new ScreenOffCloseStrategy(this), new NoBindableClientStrategy(this)};
    LPAuthManager authManager;
    /**
     * Answers isPushDisabled in interceptConnect and decides in processReceiveDisablePush whether
     * to schedule DisablePushTask.
     */
    PushPolicy pushPolicy;
    private LPAnonTokenHandler anonTokenHandler;
    private MessageCache messageCache;
    private LPReAnonAuth reAnonAuth;

    public LPServiceMessenger(PushService pushService) {
        this.pushService = pushService;
    }

    /**
     * Key prefix for an open-userid client that has no user id yet; refreshAnonUserids later moves
     * such an entry to pkg_userid once anonymous auth supplies an id.
     */
    private final String openUseridTempPrefix = "openuseridtemp__";
    /**
     * wakeClient appends the package name to this prefix when the package's config names no wake
     * service.
     */
    private final String wakeBroadActionPrefix = "com.lenovo.action.push.CLIENT_WAKE.";

    /**
     * 发送信息到APP
     */
    final int sendToClient(String key, Messenger client, Message msg) {
        // Result codes: 5 service stopped, 1 no message, 4 the client's push is disabled (its
        // entry is removed too), 0 delivered, 2 messenger missing or dead, 3 any other send
        // failure. processReceiveMessage tests for 2 to decide on caching.
        if (!started) {
            LPLogUtil.error(TAG, "notifyClientMessenger:Service stopped!");
            return 5;
        }

        if (msg == null) {
            return 1;
        }

        // Only a registered key is checked against per-package push permission; an unregistered
        // key, such as the null one used for RESULT and TIMEOUT replies, finds no entry and goes
        // straight to sending.
        BindClientInfo clientInfo = (BindClientInfo) bindClients.get(key);
        if (clientInfo != null) {
            if (!isPushEnabled(clientInfo.pkg)) {
                removeBindClient(key);
                return 4;
            }
        }

        try {
            if (client != null) {
                LPLogUtil.stack(TAG, "notifyClient:" + key + "--" + msg.arg1);
                // A null messenger is routed into the DeadObjectException branch below, so a
                // missing messenger and a dead one are handled alike.
                client.send(msg);
            } else {
                //客户端不存在
                throw new DeadObjectException();
            }

            return 0;
        } catch (DeadObjectException e) {
            // With no key there is no registration to consult for a wake policy, so the caller
            // just gets 2.
            if (TextUtils.isEmpty(key)) {
                return 2;
            }

            if (client == null) {
                LPLogUtil.error(TAG, "找不到" + key + "对应的信使");
            } else {
                LPLogUtil.error(TAG, "发现" + key + "对应的信使已死");
            }

            if (clientInfo != null) {
                LPLogUtil.log(TAG, key + " WakePolicy:" + clientInfo.channelWakePolicy);
                ChannelWakePolicy wakePolicy = ChannelWakePolicy.from(clientInfo.channelWakePolicy);
                // Message pushes (arg1 10105 from processReceiveMessage and 10113 from
                // processReceiveMessageBatch) follow the WAKE_WHEN_MESSAGE_PUSH bit; every other
                // notice follows WAKE_WHEN_OTHER_SENCES. A wake only starts the app; this message
                // is not resent from here.
                if (msg.arg1 == 10105 || msg.arg1 == 10113) {
                    //接收消息或消息批量接收
                    if (wakePolicy.contains(ChannelWakePolicy.WAKE_WHEN_MESSAGE_PUSH)) {
                        wakeClient(clientInfo.pkg);
                    }
                } else {
                    if (wakePolicy.contains(ChannelWakePolicy.WAKE_WHEN_OTHER_SENCES)) {
                        wakeClient(clientInfo.pkg);
                    }
                }
            }

            // Waking does not change the result: the caller still gets 2 and decides whether to
            // cache.
            return 2;
        } catch (Exception e) {
            LPLogUtil.error(TAG, "notifyClientApp", e);

            return 3;
        }

    }

    /**
     * This object serves as context, interceptor and connection-state listener, and is also passed
     * to LPServerMessageHandler as the LPReceiveServerMessage whose process* methods are defined
     * below.
     */
    final LPTcpManager createTcpManager() {
        return new LPTcpManager(this, new LPServerMessageHandler(this), this, this);
    }

    /**
     * Returns the first entry whose appid equals appid and whose user id matches openid, where an
     * empty openid matches only entries with an empty user id. Example: appid A with openid empty
     * matches an entry stored under pkg but not one stored under pkg_u1. IM entries are not
     * skipped, and a null appid matches nothing.
     */
    private BindClientInfo findBindClient(String appid, String openid) {
        Map<String, BindClientInfo> copy = bindClients.clone();
        for (Map.Entry<String, BindClientInfo> entry : copy.entrySet()) {
            BindClientInfo clientInfo = entry.getValue();
            if ((TextUtils.isEmpty(openid) && TextUtils.isEmpty(clientInfo.userid) && appid != null &&
                    appid.equals(clientInfo.appid)) ||
                    (!TextUtils.isEmpty(openid) && !TextUtils.isEmpty(clientInfo.userid) &&
                            appid != null && appid.equals(clientInfo.appid) && clientInfo.userid.equals(openid))) {
                return clientInfo;
            }
        }

        return null;
    }

    /**
     * An empty key removes nothing and skips the save; otherwise the removal is persisted right
     * away.
     */
    private BindClientInfo removeBindClient(String key) {
        BindClientInfo clientInfo = null;
        if (TextUtils.isEmpty(key)) {
            return clientInfo;
        }

        clientInfo = (BindClientInfo) bindClients.remove(key);
        saveBindClients();

        return clientInfo;
    }

    /**
     * Builds a command's info object by reflection: each public field of the info class is filled
     * from the Bundle entry with the same name, and absent entries keep the field's default.
     * Returns null for an unknown command or when instantiation or any field set throws.
     */
    private Object createSendData(int cmd, Message msg) {
        Object data = null;

        LPCommandFields commandFields = LPClientCommand.getCommandFields(cmd);
        Class<? extends Object> info = commandFields.infoClass();
        // isAssignableFrom is true when info is LPUnknownCommand itself or one of its supertypes.
        if (info.isAssignableFrom(LPUnknownCommand.class)) {
            //未知指令
            LPLogUtil.error(TAG, "未知的指令:" + cmd);
            return data;
        }

        try {
            Object instance = info.newInstance();
            Field[] fields = info.getFields();
            Bundle bundle = msg.getData();
            if (fields != null) {
                // A value of the wrong type makes set throw, which skips the remaining fields and
                // leaves data null through the catch.
                for (Field field : fields) {
                    Object fieldValue = bundle.get(field.getName());
                    if (fieldValue != null) {
                        field.setAccessible(true);
                        field.set(instance, fieldValue);
                    }
                }
            }
            data = instance;
        } catch (Exception e) {
            LPLogUtil.error(TAG, "getSendData", e);
        }

        return data;
    }

    /**
     * 获取BindClientInfo的key
     */
    private String getClientKey(BindClientInfo clientInfo) {
        // Open-userid clients go through buildOpenUseridKey, so an entry without a user id maps to
        // the temp-prefixed key rather than to the bare package name.
        String key;
        if (clientInfo.openUserid) {
            key = buildOpenUseridKey(clientInfo.pkg, clientInfo.userid);
        } else {
            key = buildClientKey(clientInfo.pkg, clientInfo.userid);
        }

        return key;
    }

    /**
     * 构建注册信息的标识
     *
     * @param openid 用户帐户
     */
    static String buildClientKey(String pkg, String openid) {
        // Example: pkg com.a with openid u1 gives com.a_u1; with a null or empty openid the key is
        // just com.a.
        return TextUtils.isEmpty(openid) ? pkg : (pkg + "_" + openid);
    }

    /**
     * Collects every non-IM entry with this appid. An empty openid matches every user of the app,
     * while a non-empty one matches only the entry whose user id equals it, so one push can reach
     * several entries.
     */
    private ArrayList findClientsForApp(String appid, String openid) {
        Map<String, BindClientInfo> copy = bindClients.clone();
        ArrayList list = new ArrayList();
        if (!LPCollectionUtil.isEmpty(copy)) {
            for (Map.Entry<String, BindClientInfo> entry : copy.entrySet()) {
                BindClientInfo clientInfo = entry.getValue();
                if (clientInfo != null && !clientInfo.im && clientInfo.appid != null) {
                    if (TextUtils.isEmpty(openid) && clientInfo.appid.equals(appid)) {
                        list.add(clientInfo);
                    } else if (!TextUtils.isEmpty(openid) && clientInfo.appid.equals(appid) &&
                            openid.equals(clientInfo.userid)) {
                        list.add(clientInfo);
                    }
                }
            }
        }

        return list;
    }

    /**
     * Used after a successful auth: first gives open-userid entries the anonymous user id, then
     * turns each non-IM entry that passes canBindClient into a bind request, with the appid,
     * timestamp and current 3G state.
     */
    private List buildPendingBindApps() {
        refreshAnonUserids();

        List<LPSendBindApp> apps = new ArrayList<>();
        Map<String, BindClientInfo> copy = bindClients.clone();
        if (!LPCollectionUtil.isEmpty(copy)) {
            for (Map.Entry<String, BindClientInfo> entry : copy.entrySet()) {
                BindClientInfo clientInfo = entry.getValue();
                if (!clientInfo.im && canBindClient(clientInfo)) {
                    LPSendBindApp bindApp = new LPSendBindApp();
                    bindApp.openid = clientInfo.userid;
                    //获取认证信息
                    LPAuthManager.TcpAuthInfo authInfo = authManager.getCurAuthInfo();
                    // An entry with no user id binds under the current auth's user id, when one
                    // exists.
                    if (TextUtils.isEmpty(bindApp.openid) && authInfo !=
                            null) {
                        bindApp.openid = authInfo.userid;
                    }
                    bindApp.appid = clientInfo.appid;
                    bindApp.timestamp = clientInfo.timestamp;
                    bindApp.state3G = getClient3gState(clientInfo.appid);

                    apps.add(bindApp);
                }
            }
        }

        return apps;
    }

    /**
     * Reports ret to every non-IM entry; with a non-zero ret each entry is also removed. Because
     * the removal happens first, sendToClient then finds no entry for the key, so it neither
     * rechecks push permission nor wakes a dead app.
     */
    private void notifyBindAppsUnbound(int ret, String msg) {
        Map<String, BindClientInfo> copy = bindClients.clone();
        if (!LPCollectionUtil.isEmpty(copy)) {
            for (Map.Entry<String, BindClientInfo> entry : copy.entrySet()) {
                BindClientInfo clientInfo = entry.getValue();
                if (!clientInfo.im) {
                    String key = getClientKey(clientInfo);
                    if (ret != 0) {
                        bindClients.remove(key);
                    }
                    notifyBindAppResult(key, clientInfo.messenger, ret, msg, clientInfo.userid,
                            clientInfo
                                    .appid);
                }
            }
        }
    }

    /**
     * Reads only the protoid, data, pkg and userid keys from the Bundle; missing keys keep their
     * defaults and other keys are ignored.
     */
    private void executeSendImCommand(Message msg) {
        Bundle bundle = msg.getData();
        Set<String> keys = bundle.keySet();
        // An empty Bundle is only logged; the client gets no reply.
        if (LPCollectionUtil.isEmpty(keys)) {
            LPLogUtil.error(TAG, "executeSendImCommand:参数缺失");

            return;
        } else {
            LPSendIm sendIm = new LPSendIm();
            for (String key : keys) {
                if (key.equals("protoid")) {
                    sendIm.protoid = bundle.getInt(key);
                } else if (key.equals("data")) {
                    sendIm.data = bundle.getByteArray(key);
                } else if (key.equals("pkg")) {
                    sendIm.pkg = bundle.getString(key);
                } else if (key.equals("userid")) {
                    sendIm.userid = bundle.getString(key);
                }
            }

            String key = buildClientKey(sendIm.pkg, sendIm.userid);
            LPLogUtil.log(TAG, "【发送IM】：" + key + "--" + LPProtobufUtil.getStringProtoid(sendIm.protoid));

            // When TCP is not started, the client gets a failure reply through processSendImFail
            // with the default error result, which finds the client by user id among IM entries
            // only.
            if (isTcpStarted()) {
                try {
                    tcpManager.sendim(sendIm);
                } catch (TcpException e) {

                }
            } else {
                //发送失败
                processSendImFail(sendIm, LPPushResult.getDefaultErrorResult());
            }
        }
    }

    private void executeBindAppCommand(Messenger messenger, LPSendBindApp bindApp) {
        int responseCode = 0;
        String responseMsg = null;
        String clientKey;

        // A missing parameter answers PARAMS_DEFECT with a null key, so sendToClient goes straight
        // to the given messenger without any registration lookup.
        if (bindApp != null && !bindApp.paramLost()) {
            //参数完整
        } else {
            LPLogUtil.error(TAG, "executeBindAppCommand:参数缺失");

            responseCode = ServiceCode.PARAMS_DEFECT;
            responseMsg = "param lost";

            if (responseCode != 0) {
                notifyBindAppResult(null, messenger, responseCode, responseMsg, null, null);
            }

            return;
        }

        // A null messenger is only logged; the registration still proceeds, and later replies to
        // it end as code 2 in sendToClient.
        if (messenger == null) {
            LPLogUtil.error(TAG, "executeBindAppCommand:messenger is null");
        }

        bindApp.state3G = getClient3gState(bindApp.appid);
        //获取认证信息
        LPAuthManager.TcpAuthInfo authInfo;
        // An open-userid client takes the current auth's user id when a manager and auth info
        // exist, keyed pkg_userid. Otherwise it stays under buildOpenUseridKey. Example: com.a
        // with no auth and no openid is stored as openuseridtemp__com.a; with auth user u9 it
        // becomes com.a_u9.
        if (bindApp.openUserid) {
            authInfo = authManager.getCurAuthInfo();
            if (tcpManager == null || authInfo == null) {
                clientKey = buildOpenUseridKey(bindApp.pkg, bindApp.openid);
            } else {
                bindApp.openid = authInfo.userid;
                clientKey = buildClientKey(bindApp.pkg, bindApp.openid);
            }
        } else {
            clientKey = buildClientKey(bindApp.pkg, bindApp.openid);
        }

        LPLogUtil.log(TAG, "【绑定app】：" + clientKey + "--" + bindApp.appid +
                "(" + bindApp.screenOffPush2 + "," +
                bindApp.openUserid + "," + bindApp.onlyWifiPush + "," + bindApp.channelWakePolicy + "," + bindApp
                .rebind +
                ")");

        //添加到本地
        BindClientInfo clientInfo = new BindClientInfo(this);
        clientInfo.pkg = bindApp.pkg;
        clientInfo.appid = bindApp.appid;
        clientInfo.userid = bindApp.openid;
        clientInfo.timestamp = bindApp.timestamp;
        clientInfo.screenOffPush = bindApp.screenOffPush2;
        clientInfo.openUserid = bindApp.openUserid;
        clientInfo.onlyWifiPush = bindApp.onlyWifiPush;
        clientInfo.channelWakePolicy = bindApp.channelWakePolicy;
        clientInfo.messenger = messenger;
        clientInfo.im = false;//绑定应用
        // Marks this as a manual bind, and toLocalClient persists the time.
        clientInfo.lastManualBindTimestamp = System.currentTimeMillis();

        // Reads the auth info again: if the entry still has an empty user id while auth is
        // available, it takes the auth user id, and the key is rebuilt from bindApp.openid after
        // the entry at the old key is removed.
        authInfo = authManager.getCurAuthInfo();
        if (clientInfo.openUserid && TextUtils.isEmpty(clientInfo.userid) &&
                tcpManager != null && authInfo != null) {
            clientInfo.userid = authInfo.userid;
            bindClients.remove(clientKey);
            clientKey = buildClientKey(bindApp.pkg, bindApp.openid);
        }

        // The previous entry is read before it is replaced, because its bound flag decides below
        // whether to unbind, to answer locally or to send a new bind.
        BindClientInfo existsBindClient = (BindClientInfo) bindClients.get(clientKey);
        bindClients.put(clientKey, clientInfo);

        // Not bindable now (screen, Wi-Fi or 3G rules in canBindClient): the new entry is still
        // stored, and if the previous one was bound the server is told to unbind it. A later
        // strategy pass can bind it again.
        if (!canBindClient(clientInfo)) {
            //不能绑定
            if (existsBindClient != null && existsBindClient.bound) {
                LPSendUnbindApp unbindApp = new LPSendUnbindApp();
                unbindApp.appid = clientInfo.appid;
                unbindApp.openid = clientInfo.userid;
                unbindApp.pkg = clientInfo.pkg;

                if (isTcpActive()) {
                    try {
                        tcpManager.send(unbindApp);
                    } catch (Exception e) {

                    }
                }
            }
        } else if (existsBindClient != null && existsBindClient.bound && !bindApp.rebind) {
            // Already bound and no rebind requested: the client is answered ok without a server
            // round trip, which also flushes messages cached for the appid.
            LPLogUtil.log(TAG, clientKey + " exist and not rebind!");
            clientInfo.bound = true;
            notifyBindAppResult(clientKey, messenger, 0, "ok", clientInfo.userid, clientInfo
                    .appid);
        } else if (isTcpActive()) {
            // Sends the bind on a live connection; for an app in RESTRICT_3G state,
            // modifyClientTime is also called for its appid.
            try {
                tcpManager.send(bindApp);
                if (bindApp.state3G == LPState3GModel.RESTRICT_3G) {
                    LPState3GModel.getInstance(getContext()).modifyClientTime(bindApp.appid);
                }
            } catch (Exception e) {

            }
        } else {
            // With no usable connection, a manager that is already connecting or connected is left
            // alone. Otherwise restartWithAnonToken is tried, which declines while IM clients are
            // registered; after a successful auth, processReceiveAuthResult binds all pending
            // clients.
            if (tcpManager != null && (tcpManager.getState() == LPTcpManager.ConnectionStateChangeListener.State.CONNECTING ||
                    tcpManager.getState() == LPTcpManager.ConnectionStateChangeListener.State.CONNECTED)) {
                LPLogUtil.log(TAG, "Restart refuse:" + tcpManager.getState());
            } else {
                restartWithAnonToken();
            }
        }

        //保存到本地
        saveBindClients();
    }

    /**
     * 处理客户端发来的指令
     */
    final void handleClientCommand(Message msg) {
        int cmd = msg.arg1;
        // A stopped service resumes itself only if isSelfBest accepts this package; otherwise the
        // command is dropped with no reply.
        if (!started) {
            if (!LPServiceCheckUtil.isSelfBest(getContext())) {
                LPLogUtil.error(TAG, "服务已终止，指令(" + cmd + ")被拒绝");

                return;
            }
            LPLogUtil.error(TAG, getContext().getPackageName() + " resume best!");
            startMission();
        }

        // Unknown commands, or commands mapped to LPUnknownCommand, are dropped without a reply.
        LPCommandFields commandFields = LPClientCommand.getCommandFields(cmd);
        if (commandFields == null || commandFields.infoClass() == LPUnknownCommand.class) {
            LPLogUtil.error(TAG, "未知的客户端指令：" + cmd);

            return;
        }

        LPLogUtil.stack(TAG, "客户端指令：" + commandFields.describe());
        switch (cmd) {
            // RESULT echoes the caller's Bundle back to msg.replyTo with arg1 -10003; the null key
            // skips the registration lookup and the wake logic in sendToClient.
            case LPClientCommand.RESULT: {
                Message respmsg = new Message();
                respmsg.what = messageWhat.next();
                respmsg.arg1 = -10003;
                respmsg.setData(msg.getData());
                sendToClient(null, msg.replyTo, respmsg);
            }
            break;
            // TIMEOUT answers with arg1 -10002 and no data.
            case LPClientCommand.TIMEOUT: {
                Messenger replyTo = msg.replyTo;
                Message respmsg = new Message();
                respmsg.what = messageWhat.next();
                respmsg.arg1 = -10002;
                sendToClient(null, replyTo, respmsg);
            }
            break;
            // SEND_IM is read field by field in executeSendImCommand rather than through
            // createSendData.
            case LPClientCommand.SEND_IM:
                executeSendImCommand(msg);
                break;
            // The remaining commands are turned into info objects by createSendData, and a null
            // result drops the command. Each cast relies on the infoClass of that command matching
            // the type named here.
            default: {
                Object data = createSendData(cmd, msg);
                if (data != null) {
                    switch (cmd) {
                        case LPClientCommand.LENOVOIM_AUTH:
                            executeLenovoimAuth((LPSendLenovoimAuth) data);
                            break;
                        case LPClientCommand.BIND_APP:
                            executeBindAppCommand(msg.replyTo, (LPSendBindApp) data);
                            break;
                        case LPClientCommand.UNBIND_APP:
                            executeUnbindAppCommand((LPSendUnbindApp) data);
                            break;
                        case LPClientCommand.BIND_IM:
                            executeBindImCommand(msg.replyTo, (LPSendBindIm) data);
                            break;
                        case LPClientCommand.UNBIND_IM:
                            executeUnbindImCommand((LPSendUnbindIm) data);
                            break;
                        case LPClientCommand.MSG_STATUS:
                            executeSendMsgStatus((LPSendMsgStatus) data);
                            break;
                        case LPClientCommand.MSG_STATUS_BATCH:
                            executeSendMsgStatusBatch((LPSendMsgStatusBatch) data);
                            break;
                        default:
                            break;
                    }
                }
            }
            break;
        }
    }

    private void executeLenovoimAuth(LPSendLenovoimAuth auth) {
        // Rejects incomplete auth requests silently; the client gets no reply.
        if (auth == null || auth.paramLost()) {
            LPLogUtil.error(TAG, "executeLenovimAuth:参数缺失");

            return;
        }

        LPLogUtil.log(TAG, "【IM鉴权】：" + auth.userid);
        if (tcpManager == null) {
            tcpManager = createTcpManager();
        }

        // Builds auth info from the client's host, port, token and user id. A running connection
        // is stopped first, so startWork always begins from a stopped manager, and the manager is
        // created if none exists.
        LPAuthManager.TcpAuthInfo authInfo = new LPAuthManager.TcpAuthInfo(auth.ip, auth.port, auth.token,
                auth.userid, true);
        if (isTcpStarted()) {
            tcpManager.stopWork();
        }
        tcpManager.startWork(authInfo);
    }

    private void executeUnbindAppCommand(LPSendUnbindApp unbindApp) {
        if (unbindApp == null || unbindApp.paramLost()) {
            LPLogUtil.error(TAG, "executeUnbindAppCommand:参数缺失");

            return;
        }

        // Keys by pkg and openid, then removes and persists the entry. The server unbind is sent
        // only if an entry existed and TCP is active, and it uses the stored entry's appid.
        String key = buildClientKey(unbindApp.pkg, unbindApp.openid);
        LPLogUtil.log(TAG, "【解绑app】：" + key);
        BindClientInfo clientInfo = removeBindClient(key);
        if (clientInfo != null && isTcpActive()) {
            unbindApp.appid = clientInfo.appid;
            try {
                tcpManager.send(unbindApp);
            } catch (TcpException e) {

            }
        }

        // With no registrations left, reset drops the connection, the timers and any pending token
        // request.
        resetIfNoClients();
    }

    private void executeBindImCommand(Messenger messenger, LPSendBindIm bindIm) {
        int responseCode = 0;
        String responseMsg = null;

        // Needs a messenger, complete parameters and a prior IM auth (imGet on the current auth
        // with a manager present); without that auth the client gets -27.
        if (messenger != null && bindIm != null && !bindIm.paramLost()) {
            String key = buildClientKey(bindIm.pkg, bindIm.userid);
            LPLogUtil.log(TAG, "【绑定IM】：" + key);

            LPAuthManager.TcpAuthInfo authInfo = authManager.getCurAuthInfo();
            if (tcpManager != null && authInfo != null && authInfo.imGet) {
                BindClientInfo clientInfo = new BindClientInfo(this);
                clientInfo.pkg = bindIm.pkg;
                clientInfo.userid = bindIm.userid;
                clientInfo.token = bindIm.token;
                clientInfo.messenger = messenger;
                clientInfo.im = true;
                // Unlike app binds, an IM entry is marked bound at once, before the server
                // confirms; processReceiveBindImResult removes it again if the server refuses.
                clientInfo.bound = true;
                clientInfo.lastManualBindTimestamp = System.currentTimeMillis();
                bindClients.put(key, clientInfo);

                if (isTcpActive()) {
                    try {
                        tcpManager.send(bindIm);
                    } catch (Exception e) {

                    }
                }
            } else {
                //需要先完成IM鉴权
                responseCode = -27;
                responseMsg = "forgot to auth before";
            }

            // Runs even on the -27 path, so the map is saved either way.
            saveBindClients();
        } else {
            LPLogUtil.error(TAG, "executeBindImCommand:参数缺失");

            responseCode = ServiceCode.PARAMS_DEFECT;
            responseMsg = "param lost";
        }

        if (responseCode != 0) {
            notifyBindImResult(null, messenger, responseCode, responseMsg);
        }
    }

    private void executeUnbindImCommand(LPSendUnbindIm unbindIm) {
        if (unbindIm == null || unbindIm.paramLost()) {
            LPLogUtil.error(TAG, "executeUnbindImCommand:参数缺失");

            return;
        }

        // Server unbind goes out only when an entry was removed and the connection is active.
        String key = buildClientKey(unbindIm.pkg, unbindIm.userid);
        LPLogUtil.log(TAG, "【解绑IM】：" + key);
        if (removeBindClient(key) != null && isTcpActive()) {
            try {
                tcpManager.send(unbindIm);
            } catch (TcpException e) {

            }
        }

        // Resets everything if no entries remain; if only app entries remain, restartWithAnonToken
        // switches the connection back to the anonymous token.
        resetIfNoImClients();
    }

    private void executeSendMsgStatus(LPSendMsgStatus msgStatus) {
        if (msgStatus == null || msgStatus.paramLost()) {
            LPLogUtil.error(TAG, "executeSendMsgStatus:参数缺失");

            return;
        }

        // Status reports need only a started connection, not an active one; otherwise they are
        // dropped without notice.
        if (isTcpStarted()) {
            try {
                tcpManager.send(msgStatus);
            } catch (TcpException e) {

            }
        }
    }

    private void executeSendMsgStatusBatch(LPSendMsgStatusBatch msgStatusBatch) {
        if (msgStatusBatch == null || msgStatusBatch.paramLost()) {
            LPLogUtil.error(TAG, "executeSendMsgStatusBatch:参数缺失");

            return;
        }

        // Same rule as the single status report: dropped unless TCP is started.
        if (isTcpStarted()) {
            try {
                tcpManager.send(msgStatusBatch);
            } catch (TcpException e) {

            }
        }
    }

    private void applyEffectStrategy(BindEffectFilter bindEffectFilter, BindEffectFilter
            unbindFilter) {
        // bindEffectFilter selects entries to bind and unbindFilter selects entries to unbind; a
        // null filter switches that side off. Nothing happens while the service is stopped.
        if (!started) {
            return;
        }

        // The disconnect check needs unbinding to be enabled, so a bind-only pass (screen off with
        // a non-zero close policy) never tears the connection down here.
        if (isTcpStarted() && unbindFilter != null) {
            //TCP已经启动
            boolean destroyTcp = false;
            for (PushStrategy strategy : strategies) {
                if (strategy.shouldDisconnect()) {
                    destroyTcp = true;
                    break;
                }
            }

            // Dropping the connection also clears any pending token request and the re-auth state,
            // so nothing reconnects on its own.
            if (destroyTcp) {
                anonTokenHandler.clearPending();
                reAnonAuth.reset();
                tcpManager.stopWork();

                return;
            }
        }

        // The bind filter is tested first, so an entry matching both filters is bound, not
        // unbound; IM entries are never touched.
        Map<String, BindClientInfo> copy = bindClients.clone();
        ArrayList<LPSendBindApp> bindApps = new ArrayList();
        ArrayList<LPSendUnbindApp> unbindApps = new ArrayList();
        for (Map.Entry<String, BindClientInfo> entry : copy.entrySet()) {
            BindClientInfo clientInfo = entry.getValue();
            if (!clientInfo.im) {
                if (bindEffectFilter != null && bindEffectFilter.matches(clientInfo)) {
                    LPSendBindApp bindApp = new LPSendBindApp();
                    bindApp.appid = clientInfo.appid;
                    bindApp.openid = clientInfo.userid;
                    bindApp.pkg = clientInfo.pkg;
                    bindApp.timestamp = clientInfo.timestamp;
                    bindApp.state3G = getClient3gState(clientInfo.appid);
                    bindApps.add(bindApp);
                } else if (unbindFilter != null && unbindFilter.matches(clientInfo)) {
                    clientInfo.bound = false;
                    LPSendUnbindApp unbindApp = new LPSendUnbindApp();
                    unbindApp.appid = clientInfo.appid;
                    unbindApp.openid = clientInfo.userid;
                    unbindApp.pkg = clientInfo.pkg;
                    unbindApps.add(unbindApp);
                }
            }
        }

        if (unbindApps.size() > 0) {
            // If the number of entries to unbind equals the size of the whole map (IM entries
            // included), the connection is stopped instead. Example: three app entries that all
            // fail the filter give 3 == 3, so stopWork runs; add one IM entry and 3 != 4, so the
            // unbinds are sent.
            if (unbindApps.size() == bindClients.size()) {
                //没有有效客户端
                anonTokenHandler.clearPending();
                reAnonAuth.reset();
                if (tcpManager != null && tcpManager.isStarted()) {
                    LPLogUtil.log(TAG, "takeEffectStrategy:No valid clients, disconnect!");
                    tcpManager.stopWork();
                }
            } else {
                if (isTcpActive()) {
                    //连接有效
                    LPLogUtil.log(TAG, "takeEffectStrategy:Trigger unbinding");
                    for (LPSendUnbindApp unbindApp : unbindApps) {
                        try {
                            tcpManager.send(unbindApp);
                        } catch (Exception e) {

                        }
                    }
                }
            }
        }

        // Binds go out one by one on an active connection; otherwise restartWithAnonToken
        // reconnects, and after auth the pending entries are bound together in
        // processReceiveAuthResult.
        if (bindApps.size() > 0) {
            if (isTcpActive()) {
                LPLogUtil.log(TAG, "takeEffectStrategy:Trigger binding!");
                for (LPSendBindApp bindApp : bindApps) {
                    try {
                        tcpManager.send(bindApp);
                    } catch (Exception e) {

                    }
                }
            } else {
                LPLogUtil.log(TAG, "takeEffectStrategy:Trigger restart and binding!");
                restartWithAnonToken();
            }
        }
    }

    final void notifyBindImResult(String key, Messenger messenger, int ret, String reason) {
        // Replies with arg1 10110 carrying ret and msg; a null key, as used for parameter errors,
        // skips the registration checks in sendToClient.
        LPLogUtil.stack(TAG, "notifyBindImResult:" + key);

        Message respmsg = new Message();
        respmsg.what = messageWhat.next();
        respmsg.arg1 = 10110;
        Bundle bundle = new Bundle();
        respmsg.setData(bundle);
        bundle.putInt("ret", ret);
        bundle.putString("msg", reason);

        sendToClient(key, messenger, respmsg);
    }

    private void notifyBindAppResult(String key, Messenger messenger, int
            ret, String reason, String openid, String appid) {
        // Replies with arg1 10102 carrying ret, msg and openid, plus the current auth's userid and
        // token when auth exists.
        LPLogUtil.stack(TAG, "notifyBindAppResult:" + key);

        Message respmsg = new Message();
        respmsg.what = messageWhat.next();
        respmsg.arg1 = 10102;
        Bundle bundle = new Bundle();
        respmsg.setData(bundle);
        bundle.putInt("ret", ret);
        bundle.putString("msg", reason);
        bundle.putString("openid", openid);
        LPAuthManager.TcpAuthInfo authInfo = authManager.getCurAuthInfo();
        if (authInfo != null) {
            bundle.putString("userid", authInfo.userid);
            bundle.putString("token", authInfo.token);
        }

        sendToClient(key, messenger, respmsg);
        // On success, messages cached for this appid while the app was unreachable are taken out
        // of the cache and delivered again through processReceiveMessage, which re-caches them if
        // delivery fails once more.
        if (ret == 0) {
            //绑定成功，检查缓存中是否有消息
            List<LPReceiveMessage> msgs = messageCache.removeAllMessagesByAppid(appid);
            if (!LPCollectionUtil.isEmpty(msgs)) {
                for (LPReceiveMessage msg : msgs) {
                    LPLogUtil.stack(TAG, "Notify cache message:" + msg.msgid);
                    processReceiveMessage(msg);
                }
            }
        }
    }

    private void applyStrategyFlags(boolean bind, boolean unbind) {
        // Maps two flags to new AppBindFilter and AppUnbindFilter instances; false passes null and
        // switches that side off.
        LPLogUtil.stack(TAG, "takeEffectStrategy:" + bind + "--" + unbind);
        applyEffectStrategy(bind ? new AppBindFilter(this) : null, unbind ? new
                AppUnbindFilter(this) : null);
    }

    final boolean canBindClient(BindClientInfo bindClient) {
        if (bindClient == null) {
            return false;
        }

        // Rules in order, and the first failure wins: screen off without screenOffPush; a
        // Wi-Fi-only client off Wi-Fi; off Wi-Fi while the channel lacks 3G support; off Wi-Fi
        // while this appid is RESTRICT_3G. Example: screenOffPush true, onlyWifiPush false, mobile
        // data, 3G channel supported, app not restricted gives true. A null entry is never
        // bindable.
        String clientKey = getClientKey(bindClient);
        boolean can = true;

        if (!bindClient.screenOffPush && LPDevUtil.isScreenOff(getContext())) {
            LPLogUtil.error(TAG, "Screen off not bind:" + clientKey);
            can = false;
        }

        if (can && bindClient.onlyWifiPush && !LPNetworkUtil.isWifi(getContext())) {
            //onlyWifiPush,只允许wifi
            LPLogUtil.error(TAG, "Not wifi not bind:" + clientKey);
            can = false;
        }

        if (can && !LPNetworkUtil.isWifi(getContext()) &&
                !LPState3GModel.getInstance(getContext()).isSupport3GChannel()) {
            //不支持3g场景
            LPLogUtil.error(TAG, "Channel refuse 3g:" + clientKey);
            can = false;
        }

        if (can && !LPNetworkUtil.isWifi(getContext()) && getClient3gState(bindClient.appid) == LPState3GModel.RESTRICT_3G) {
            //3g禁止
            LPLogUtil.error(TAG, bindClient.pkg + " refuse 3g:" + clientKey);
            can = false;
        }

        return can;
    }

    /**
     * 判断指定应用是否允许推送服务
     */
    private boolean isPushEnabled(String pkg) {
        // Both the package's PushClientConfig and the local data model must allow push; a package
        // with no config counts as disabled.
        PushClientConfig config = PushClientConfig.getPushClientConfig(getContext(), pkg);
        if (config == null || !config.enable ||
                !LPLocalDataModel.getInstance(getContext()).isEnable(pkg)) {
            LPLogUtil.error(TAG, pkg + " already disable push service!");

            return false;
        }

        return true;
    }

    private BindClientInfo findImClientByUserid(String userid) {
        // Returns the first IM entry with this user id in the clone's iteration order; app entries
        // are skipped.
        Map<String, BindClientInfo> copy = bindClients.clone();
        if (!LPCollectionUtil.isEmpty(copy)) {
            for (Map.Entry<String, BindClientInfo> entry : copy.entrySet()) {
                BindClientInfo clientInfo = entry.getValue();
                if (clientInfo != null && clientInfo.im && clientInfo.userid != null && clientInfo
                        .userid.equals(userid)) {
                    return clientInfo;
                }
            }
        }

        return null;
    }

    private String buildOpenUseridKey(String packge, String userid) {
        // Example: package com.a with no user id gives openuseridtemp__com.a, and with user u1
        // gives com.a_u1.
        return TextUtils.isEmpty(userid) ? (openUseridTempPrefix + packge) : buildClientKey
                (packge, userid);
    }

    private List buildPendingImBinds() {
        // Only the stored token is copied into each IM bind request.
        List<LPSendBindIm> binds = new ArrayList<>();
        Map<String, BindClientInfo> copy = bindClients.clone();
        if (!LPCollectionUtil.isEmpty(copy)) {
            for (Map.Entry<String, BindClientInfo> entry : copy.entrySet()) {
                BindClientInfo clientInfo = entry.getValue();
                if (clientInfo.im) {
                    LPSendBindIm bindIm = new LPSendBindIm();
                    bindIm.token = clientInfo.token;

                    binds.add(bindIm);
                }
            }
        }

        return binds;
    }

    private void notifyImBindsUnbound(int ret, String msg) {
        // Mirror of notifyBindAppsUnbound for IM entries: a non-zero ret removes each one before
        // it is told.
        Map<String, BindClientInfo> copy = bindClients.clone();
        if (!LPCollectionUtil.isEmpty(copy)) {
            for (Map.Entry<String, BindClientInfo> entry : copy.entrySet()) {
                BindClientInfo clientInfo = entry.getValue();
                if (clientInfo.im) {
                    String key = getClientKey(clientInfo);
                    if (ret != 0) {
                        bindClients.remove(key);
                    }
                    notifyBindImResult(key, clientInfo.messenger, ret, msg);
                }
            }
        }
    }

    private void broadcastToImClients(Message lmsg) {
        // Sends the message to every IM entry, stamping a new what value before each send; the
        // user id is not filtered.
        Map<String, BindClientInfo> copy = bindClients.clone();
        if (!LPCollectionUtil.isEmpty(copy)) {
            for (Map.Entry<String, BindClientInfo> entry : copy.entrySet()) {
                BindClientInfo clientInfo = entry.getValue();
                if (clientInfo.im) {
                    lmsg.what = messageWhat.next();
                    sendToClient(getClientKey(clientInfo), clientInfo.messenger, lmsg);
                }
            }
        }
    }

    @SuppressLint("InlinedApi")
    final boolean wakeClient(String pkg) {
        boolean wakeResult = false;

        if (!TextUtils.isEmpty(pkg)) {
            // Process info is read before the wake, so the result reflects whether the package was
            // running beforehand.
            ActivityManager.RunningAppProcessInfo processInfo = LPProcessUtil.getProcessInfo(getContext(), pkg);
            PushClientConfig clientConfig = PushClientConfig.getPushClientConfig(getContext
                    (), pkg);
            // A configured wake service is started with an explicit component; otherwise the
            // per-package broadcast is sent.
            if (clientConfig != null && !TextUtils.isEmpty(clientConfig.wakeService)) {
                //唤醒服务
                Intent wakeService = new Intent("com.lenovo.action.push.WAKER");
                wakeService.setComponent(new ComponentName(pkg, clientConfig.wakeService));
                LPLogUtil.log(TAG, "wake action:com.lenovo.action.push.WAKER_" + pkg);
                try {
                    getContext().startService(wakeService);
                } catch (Exception e) {

                }
            } else {
                //唤醒广播接收器
                String wakeAction = wakeBroadActionPrefix + pkg;
                LPLogUtil.log(TAG, "wake action:" + wakeAction);
                Intent wakeBroad = new Intent(wakeAction);
                // FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast reach apps that are in the
                // stopped state.
                wakeBroad.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                getContext().sendBroadcast(wakeBroad);
            }

            // Returns true only when no process was found for the package; an empty package name
            // returns false and wakes nothing.
            if (processInfo == null) {
                LPLogUtil.log(TAG, pkg + "进程死了");
                wakeResult = true;
            }
        }

        return wakeResult;
    }

    private boolean noClientsNeedBind() {
        // True when no entry, IM or app, passes canBindClient; an empty map also gives true.
        Map<String, BindClientInfo> copy = bindClients.clone();
        if (!LPCollectionUtil.isEmpty(copy)) {
            Collection<BindClientInfo> values = copy.values();
            if (!LPCollectionUtil.isEmpty(values)) {
                for (BindClientInfo clientInfo : values) {
                    if (canBindClient(clientInfo)) {
                        return false;
                    }
                }
            }
        }

        LPLogUtil.stack(TAG, "need bind clients is empty");

        return true;
    }

    final boolean isTcpStarted() {
        // Gates status reports, device info and IM sends; binds and unbinds use isTcpActive below.
        return (tcpManager != null && tcpManager.isStarted());
    }

    final boolean isTcpActive() {
        // Gates bind and unbind sends and the reconnect decisions.
        return (tcpManager != null && tcpManager.isActive());
    }

    private boolean restartWithAnonToken() {
        // Reconnects with the anonymous token only when no IM entry exists and either TCP is not
        // active or the current auth came through IM auth. Returns whether a restart was
        // attempted.
        LPAuthManager.TcpAuthInfo authInfo = authManager.getCurAuthInfo();
        boolean imGet = authInfo != null ? authInfo.imGet : false;
        //没有IM客户端 && (tcp没有激活 || 通过im通道授权认证)
        if (noImClients() && (!isTcpActive() || imGet)) {
            LPLogUtil.log(TAG, "使用Anon_Token建立连接");
            if (tcpManager != null && tcpManager.isStarted()) {
                //关闭tcp
                tcpManager.stopWork();
            }

            reAnonAuth.reset();
            // Uses the cached anonymous auth when a manager exists; otherwise asks for a new
            // token, and processGetAnonTokenResult creates the manager and connects when the
            // answer arrives.
            if (tcpManager != null && authManager.getAnonAuthInfo() != null) {
                tcpManager.startWork(authManager.getAnonAuthInfo());
            } else {
                anonTokenHandler.requestAnonToken();
            }

            return true;
        }

        return false;
    }

    private boolean noImClients() {
        // True for an empty map as well.
        Map<String, BindClientInfo> copy = bindClients.clone();
        for (Map.Entry<String, BindClientInfo> entry : copy.entrySet()) {
            BindClientInfo clientInfo = entry.getValue();
            if (clientInfo != null && clientInfo.im) {
                return false;
            }
        }

        return true;
    }

    final int getClient3gState(String appid) {
        return LPState3GModel.getInstance(getContext()).getClient3gState(appid);
    }

    private void checkRestrict3gChannel() {
        // A positive time means the 3G channel has been restricted since then. Once
        // releivePNInterval has passed, the channel is marked SUPPORT_3G; the time is cleared and
        // a reconnect tried only if TCP is inactive and some entry can bind. Example: restricted
        // at 1000 with an interval of 500; at 1600, 600 >= 500, so the channel is released.
        long rtime = LPState3GModel.getInstance(getContext()).getRestrict3GChannelTime();
        if (rtime > 0) {
            if (System.currentTimeMillis() - rtime >= PushConfig.dynamicConfig.releivePNInterval) {
                LPState3GModel.getInstance(getContext()).saveChannel3gState(LPState3GModel.SUPPORT_3G);
                //TCP没有激活
                if (!isTcpActive() && !noClientsNeedBind()) {
                    LPState3GModel.getInstance(getContext()).saveRestrict3GChannelTime(0);
                    restartWithAnonToken();
                }
            }
        } else {
            // With no channel restriction, checkAllClientTime reports whether any per-app state
            // changed; a change reconnects only when TCP is inactive and some entry can bind.
            boolean changed = LPState3GModel.getInstance(getContext()).checkAllClientTime();
            if (!isTcpActive() && changed && !noClientsNeedBind()) {
                restartWithAnonToken();
            }
        }
    }

    //在新线程中检查心跳
    private void startHeartbeatCheck() {
        // Each call starts a new thread running HeartbeatTask.
        Thread heartbeatCheck = new Thread(new HeartbeatTask(this));
        heartbeatCheck.start();
    }


    private void refreshAnonUserids() {
        Map<String, BindClientInfo> copy = bindClients.clone();
        for (Map.Entry<String, BindClientInfo> entry : copy.entrySet()) {
            BindClientInfo bindClient = entry.getValue();
            String oldKey = entry.getKey();
            // Open-userid entries still without a user id take the anonymous auth's user id and
            // move from their old key to pkg_userid; the map is saved even if nothing moved.
            if (bindClient.openUserid && TextUtils.isEmpty(bindClient.userid) && authManager.getAnonAuthInfo() !=
                    null) {
                bindClient.userid = authManager.getAnonAuthInfo().userid;
                bindClients.remove(oldKey);
                String newKey = buildClientKey(bindClient.pkg, bindClient.userid);
                bindClients.put(newKey, bindClient);
            }
        }

        saveBindClients();
    }

    final void saveBindClients() {
        // Saves every entry as a JSON array of LocalClient snapshots, or saves null when the map
        // is empty; write failures are ignored.
        if (!LPCollectionUtil.isEmpty(bindClients)) {
            ArrayList<LPServiceMessenger$LocalClient> clients = new ArrayList<>();
            for (BindClientInfo clientInfo : (Set<BindClientInfo>) bindClients.cloneValues()) {
                clients.add(LPServiceMessenger$LocalClient.toLocalClient(clientInfo));
            }

            try {
                LPLocalDataModel.getInstance(getContext()).saveBindClients(new Gson().toJson(clients));
            } catch (Exception e) {

            }
        } else {
            try {
                LPLocalDataModel.getInstance(getContext()).saveBindClients(null);
            } catch (Exception e) {

            }
        }
    }

    private void loadBindClients() {
        LPLogUtil.log(TAG, "loadBindClients");

        // Restores the saved entries: unparsable JSON loads nothing, and packages whose push is
        // now disabled are dropped.
        String clients = LPLocalDataModel.getInstance(getContext()).getBindClients();
        if (!TextUtils.isEmpty(clients)) {
            ArrayList<LPServiceMessenger$LocalClient> localClients = null;
            try {
                Gson gson = new Gson();
                Type localClientListType = new LocalClientListType(this).getType();
                localClients = gson.fromJson
                        (clients, localClientListType);
            } catch (Exception e) {

            }

            if (!LPCollectionUtil.isEmpty(localClients)) {
                Iterator<LPServiceMessenger$LocalClient> iterator = localClients.iterator();
                while (iterator.hasNext()) {
                    LPServiceMessenger$LocalClient localClient = iterator.next();
                    if (!isPushEnabled(localClient.pkg)) {
                        iterator.remove();
                    }
                }

                // If none remain, the saved list is cleared; otherwise LoadBindClientsTask is run
                // directly on the calling thread (run, not start).
                if (LPCollectionUtil.isEmpty(localClients)) {
                    //没有有效注册信息
                    LPLocalDataModel.getInstance(getContext()).saveBindClients(null);
                } else {
                    new LoadBindClientsTask(this, "Load bind clients", localClients).run();
                }
            }
        }
    }


    final void resetIfNoClients() {
        // Clears everything through reset(false), which keeps auth state and the token handler
        // running so a later bind can reconnect.
        if (bindClients.isEmpty()) {
            LPLogUtil.log(TAG, "没有客户端绑定，重置服务");
            reset(false);
        }
    }

    final void resetIfNoImClients() {
        // An empty map resets everything; with only app entries left, the connection goes back to
        // the anonymous token; otherwise nothing changes.
        if (bindClients.isEmpty()) {
            resetIfNoClients();
        } else {
            if (noImClients()) {
                restartWithAnonToken();
            }
        }
    }

    private void reset(boolean stopMission) {
        // Clears every entry and stops TCP. stopMission true also resets auth and stops the token
        // handler, while false only drops a pending token request. Timers are cleared in both
        // cases.
        bindClients.clear();
        if (tcpManager != null) {
            tcpManager.stopWork();
        }
        reAnonAuth.reset();
        if (stopMission) {
            authManager.reset();
            anonTokenHandler.stopWork();
        } else {
            anonTokenHandler.clearPending();
        }

        LPTimerUtil.clear(getContext());
    }


    public IBinder onBind(Intent intent) {
        return serviceMessenger.getBinder();
    }

    public void onUnbind(Intent intent) {
    }

    public boolean isStarted() {
        return started;
    }

    @Override
    public LPAuthManager getAuthManager() {
        return authManager;
    }

    @Override
    public Context getContext() {
        return pushService.getApplicationContext();
    }

    @Override
    public boolean interceptConnect() {
        // Returns true to block a connection attempt: when stopped, when push is disabled by
        // policy, or when there is neither an IM auth nor a bindable entry.
        LPAuthManager.TcpAuthInfo authInfo = authManager.getCurAuthInfo();
        if (!started) {
            LPLogUtil.stack(TAG, "interceptConnect:Service stopped");

            return true;
        }

        if (pushPolicy.isPushDisabled()) {
            LPLogUtil.stack(TAG, "interceptConnect:push disable");

            return true;
        }

        // The && binds tighter than ||, so one of these is enough: an IM auth, or any entry that
        // canBindClient accepts.
        if (authInfo != null && authInfo.imGet || !noClientsNeedBind()) {
            // On an allowed connection, a channel without 3G support starts the restriction clock
            // and one with support clears it; checkRestrict3gChannel reads this time later.
            if (!LPState3GModel.getInstance(getContext()).isSupport3GChannel()) {
                LPState3GModel.getInstance(getContext()).saveRestrict3GChannelTime(System.currentTimeMillis());
            } else {
                LPState3GModel.getInstance(getContext()).saveRestrict3GChannelTime(0);
            }

            return false;
        }

        LPLogUtil.stack(TAG, "interceptConnect");

        return true;
    }

    @Override
    public boolean interceptHeartbeat() {
        if (!started) {
            LPLogUtil.stack(TAG, "interceptHeartbeat:Service stopped");

            return true;
        }

        // A heartbeat check thread starts on each call while the service runs, even when the
        // heartbeat itself is then blocked.
        startHeartbeatCheck();
        // Policy 1 with the screen off runs an unbind-only pass and lets the heartbeat through
        // only if the connection is still active afterward; policy 2 with the screen off always
        // blocks it; every other case allows it.
        if (PushConfig.dynamicConfig.screenOffClosePolicy == 1 && LPDevUtil.isScreenOff(getContext())) {
            applyStrategyFlags(false, true);
            if (isTcpActive()) {
                return false;
            }
            LPLogUtil.stack(TAG, "interceptHeartbeat");

            return true;
        } else if (PushConfig.dynamicConfig.screenOffClosePolicy == 2 && LPDevUtil.isScreenOff(getContext())) {
            LPLogUtil.stack(TAG, "interceptHeartbeat");

            return true;
        }

        return false;
    }

    @Override
    public boolean interceptReceiveEvent(int what, Object event) {
        // Server events are blocked only while the service is stopped.
        if (!started) {
            LPLogUtil.error(TAG, "interceptReceiveEvent:Service stopped!");

            return true;
        }

        return false;
    }

    @Override
    public boolean interceptRegetServerHost() {
        if (!started) {
            LPLogUtil.stack(TAG, "interceptRegetServerHost:Service stopped");

            return true;
        }

        return false;
    }

    @Override
    public boolean interceptSend(LPSendObject sendObject) {
        if (!started) {
            LPLogUtil.stack(TAG, "interceptSend:Service stopped");

            return true;
        }

        // With the screen off, a send is allowed only if at least one entry has screenOffPush; the
        // loop goes on after a match and only adds log lines.
        if (LPDevUtil.isScreenOff(getContext())) {
            boolean screenOffPush = false;
            Map<String, BindClientInfo> copy = bindClients.clone();
            for (Map.Entry<String, BindClientInfo> entry : copy.entrySet()) {
                BindClientInfo clientInfo = entry.getValue();
                if (clientInfo.screenOffPush) {
                    LPLogUtil.log(TAG, clientInfo.pkg + " screen off push!!!");
                    screenOffPush = true;
                }
            }

            if (!screenOffPush) {
                LPLogUtil.stack(TAG, "interceptSend:Screen off");

                return true;
            }
        }

        return false;
    }

    @Override
    public boolean interceptSendim(LPSendIm sendIm) {
        if (!started) {
            LPLogUtil.stack(TAG, "interceptSendim:Service stopped");

            return true;
        }

        return false;
    }

    public void startMission() {
        LPLogUtil.stack(TAG, "startMission");
        started = true;
        if (serviceMessenger == null) {
            // Each collaborator is created once and kept across stop and start, while the monitors
            // are registered and the token handler started on each call.
            serviceMessenger = new Messenger(new MessageHandler(this, Looper.getMainLooper()));
        }
        if (messageWhat == null) {
            messageWhat = new LPMessageWhat();
        }
        if (anonTokenHandler == null) {
            anonTokenHandler = new LPAnonTokenHandler(getContext(), this);
        }
        anonTokenHandler.startWork();
        if (reAnonAuth == null) {
            reAnonAuth = new LPReAnonAuth(getContext(), this);
        }
        if (authManager == null) {
            authManager = new LPAuthManager(getContext());
        }
        if (messageCache == null) {
            messageCache = new MessageCache(getContext());
        }
        if (pushPolicy == null) {
            pushPolicy = new PushPolicy(getContext());
        }

        LPScreenMonitor.getInstance(getContext()).register(this);
        LPNetStateMonitor.getInstance(getContext()).register(this);
        LPState3GMonitor.getInstance(getContext()).register(this);
        LPLockedScreenMonitor.getInstance(getContext()).register(this);
        LogBdMonitor.getInstance(getContext()).register(this);
        InvokeBdMonitor.getInstance(getContext()).register(this);

        //只在首次启动时加载
        if (firstStart) {
            // Loads the saved entries only after every collaborator exists, and only on the first
            // start.
            loadBindClients();
            firstStart = false;
        }
    }

    public void stopMission() {
        LPLogUtil.stack(TAG, "stopMission");
        // started is cleared before reset, so callbacks fired during teardown return early.
        started = false;

        reset(true);

        LPScreenMonitor.getInstance(getContext()).unregister(this);
        LPNetStateMonitor.getInstance(getContext()).unregister(this);
        LPState3GMonitor.getInstance(getContext()).unregister(this);
        LPLockedScreenMonitor.getInstance(getContext()).unregister(this);
    }

    @Override
    public void onConnectionStateChanged(LPTcpManager.ConnectionStateChangeListener.State state) {
        if (!started) {
            LPLogUtil.error(TAG, "onConnectionStateChanged:Service stopped!");

            return;
        }

        switch (state) {
            // A closed connection marks every entry unbound, so the next strategy pass or a later
            // auth sends fresh binds.
            case CLOSED: {
                Map<String, BindClientInfo> copy = bindClients.clone();
                for (Map.Entry<String, BindClientInfo> entry : copy.entrySet()) {
                    BindClientInfo clientInfo = entry.getValue();
                    clientInfo.bound = false;
                }
            }
            break;
            default:
                break;

        }


        //如果处于熄灭屏状态则不检测心跳
        if (state != LPTcpManager.ConnectionStateChangeListener.State.CONNECTING &&
                !LPDevUtil.isScreenOff(getContext())) {
            // Every state except CONNECTING starts a heartbeat check, unless the screen is off.
            startHeartbeatCheck();
        }
    }

    @Override
    public void onNetworkStateChange(LPNetStateMonitor.NetState state, boolean hasNetworkType) {
        if (!started) {
            LPLogUtil.error(TAG, "onNetworkStateChange:Service stopped!");

            return;
        }

        // Only CONNECTED triggers work, and only while the screen is unlocked; then both binds and
        // unbinds are recomputed and the 3G restriction is checked again.
        if (state == LPNetStateMonitor.NetState.CONNECTED) {
            //屏幕锁定时TCP不连接服务器
            if (!LPLockedScreenMonitor.getInstance(getContext()).isUnlock()) {
                LPLogUtil.error(TAG, "Screen locked!");

                return;
            }

            applyStrategyFlags(true, true);
            checkRestrict3gChannel();
        }
    }

    @Override
    public void onScreenStateChange(boolean screenOn) {
        if (!started) {
            LPLogUtil.error(TAG, "onScreenStateChange:Service stopped!");

            return;
        }

        if (!screenOn) {
            // Screen off: a non-zero close policy applies binding only (no unbind or disconnect),
            // while policy 0 applies both.
            if (PushConfig.dynamicConfig.screenOffClosePolicy != 0) {
                applyStrategyFlags(true, false);
            } else {
                applyStrategyFlags(true, true);
            }

            //没有需要绑定的客户端时关闭唤醒时钟
            if (!isTcpStarted() && noClientsNeedBind()) {
                // With nothing running and no bindable entry, the wake-up timer is cleared and
                // switched off.
                LPTimerUtil.clear(getContext());
                LPTimerUtil.setWakeup(getContext(), false);
            }
        } else {
            //按配置设置唤醒时钟
            LPTimerUtil.setWakeup(getContext(), PushConfig.dynamicConfig.timerWakeup);

            //亮屏需要建立连接
            if (PushConfig.dynamicConfig.screenOnReconnectPolicy == 1) {
                // Screen on: reconnect policy 1 reconnects here, while policy 0 waits for
                // onScreenUnlock.
                applyStrategyFlags(true, true);
                checkRestrict3gChannel();
            }
        }
    }

    @Override
    public void onScreenUnlock() {
        if (!started) {
            LPLogUtil.error(TAG, "onScreenUnlock:Service stopped!");

            return;
        }

        // Pairs with onScreenStateChange: with reconnect policy 0 the work is done at unlock
        // rather than at screen-on.
        if (PushConfig.dynamicConfig.screenOnReconnectPolicy == 0) {
            applyStrategyFlags(true, true);
            checkRestrict3gChannel();
        }
    }

    @Override
    public void onState3GChange(String appid, boolean support3G) {
        if (!started) {
            LPLogUtil.error(TAG, "onState3GChange:Service stopped!");

            return;
        }

        // appid为空，代表3g状态变更
        if (TextUtils.isEmpty(appid)) {
            // An empty appid means a channel-wide change: losing 3G with no bindable entry starts
            // the restriction clock and stops TCP; any other case clears the clock.
            if (!support3G && noClientsNeedBind()) {
                //没有需要绑定的应用，进入限制状态
                LPState3GModel.getInstance(getContext()).saveRestrict3GChannelTime(System.currentTimeMillis());
                if (isTcpStarted()) {
                    tcpManager.stopWork();
                }
            } else {
                LPState3GModel.getInstance(getContext()).saveRestrict3GChannelTime(0);
            }

            return;
        }

        // Collects the entries with this appid; if there are none, nothing happens.
        List<BindClientInfo> clientInfos = new ArrayList<>();
        Map<String, BindClientInfo> copy = bindClients.clone();
        for (Map.Entry<String, BindClientInfo> entry : copy.entrySet()) {
            BindClientInfo clientInfo = entry.getValue();
            if (appid.equals(clientInfo.appid)) {
                clientInfos.add(clientInfo);
            }
        }

        if (!LPCollectionUtil.isEmpty(clientInfos)) {
            // If no entry anywhere can bind, TCP is stopped; otherwise, on an active connection,
            // each entry of this app that can no longer bind is unbound.
            if (noClientsNeedBind()) {
                if (isTcpStarted()) {
                    tcpManager.stopWork();
                }
            } else {
                for (BindClientInfo clientInfo : clientInfos) {
                    if (!canBindClient(clientInfo) && isTcpActive()) {
                        //不能绑定的需要解绑
                        LPSendUnbindApp unbindApp = new LPSendUnbindApp();
                        unbindApp.appid = appid;
                        unbindApp.openid = clientInfo.userid;

                        try {
                            tcpManager.send(unbindApp);
                        } catch (TcpException e) {

                        }
                    }
                }
            }
        }
    }


    @Override
    public void processGetAnonTokenResult(int ret, String msg, LPAuthManager.TcpAuthInfo authInfo) {
        LPLogUtil.log(TAG, "processGetAnonTokenResult: (ret)" + ret + " (msg)" + msg);

        // A result that arrives after TCP became active is dropped along with the pending request.
        if (isTcpActive()) {
            //TCP已经激活
            anonTokenHandler.clearPending();

            return;
        }

        // A failed request is handed to onTokenFailed, and no connection is attempted here.
        if (ret != 0) {
            anonTokenHandler.onTokenFailed();

            return;
        }

        anonTokenHandler.clearPending();

        // The pending request is cleared before the started check, so a result that arrives after
        // stopMission is consumed without reconnecting.
        if (!started) {
            LPLogUtil.error(TAG, "startTcpManager:Service stopped!");

            return;
        }

        LPLogUtil.stack(TAG, "startTcpManager");
        if (tcpManager == null) {
            tcpManager = createTcpManager();
        }

        //如果与正在运行的授权信息一致就不重连
        if (!isTcpActive() || !authInfo.equals(authManager.getCurAuthInfo())) {
            // Starts with the new auth unless an active connection already runs with equal auth
            // info; a started but inactive manager is stopped first.
            if (isTcpStarted()) {
                tcpManager.stopWork();
            }
            tcpManager.startWork(authInfo);
        } else {
            LPLogUtil.log(TAG, "与正在运行的授权信息一致，不重连");
        }
    }

    @Override
    public void processReceiveAuthResult(LPReceiveAuthResult lreceiveAuth) {
        if (lreceiveAuth == null) {
            return;
        }

        LPLogUtil.log(TAG, "processReceiveAuthResult: (ret)" + lreceiveAuth.ret + " (msg)" + lreceiveAuth.msg);

        // Runs whatever the result, so open-userid entries get the anonymous user id as soon as it
        // is known.
        refreshAnonUserids();

        if (lreceiveAuth.ret == 0) {
            reAnonAuth.reset();

            // On success, IM entries are bound again first (token only), then the app entries.
            List binds = buildPendingImBinds();
            for (LPSendBindIm bindIm : (List<LPSendBindIm>) binds) {
                try {
                    tcpManager.send(bindIm);
                } catch (TcpException e) {

                }
            }

            List apps = buildPendingBindApps();
            if (!LPCollectionUtil.isEmpty(apps)) {
                int size = apps.size();
                // One app entry is sent as a single bind; several go out as one batch of
                // index-aligned lists. Example: A(u1, ts 5) and B(auth user, ts 7) become appids
                // [A,B], openids [u1,authUser], timestamps [5,7].
                if (size == 1) {
                    try {
                        tcpManager.send((LPSendObject) apps.get(0));
                    } catch (TcpException e) {

                    }
                } else {
                    LPSendBatchBindApp batchBindApp = new LPSendBatchBindApp();
                    batchBindApp.appids = new ArrayList<>();
                    batchBindApp.openids = new ArrayList<>();
                    batchBindApp.state3Gs = new ArrayList<>();
                    batchBindApp.timestamps = new ArrayList<>();
                    for (int i = 0; i < size; i++) {
                        LPSendBindApp bindApp = (LPSendBindApp) apps.get(i);
                        batchBindApp.appids.add(bindApp.appid);
                        batchBindApp.openids.add(bindApp.openid);
                        batchBindApp.state3Gs.add(bindApp.state3G);
                        batchBindApp.timestamps.add(bindApp.timestamp);
                    }

                    try {
                        tcpManager.send(batchBindApp);
                    } catch (TcpException e) {

                    }
                }
            }

            if (PushConfig.SEND_HEARTBEAT_WHEN_AUTHED) {
                tcpManager.onSendHeartbeat();
            }

            // Messages and IMs queued while the connection was not ready are taken and cleared,
            // then sent by PendingMessagesTask after a delay of 100 through LPTimerUtil.runDelay.
            List msgs = tcpManager.getPendingMessagesAndClear();
            List ims = tcpManager.getPendingImsAndClear();
            if (!LPCollectionUtil.isEmpty(msgs) || !LPCollectionUtil.isEmpty(ims)) {
                Runnable msgsTask = new PendingMessagesTask(this, "Auth success send pending msgs", ims, msgs);
                LPTimerUtil.runDelay(getContext(), msgsTask, 100);
            }
        } else {
            //关闭IM和APP通道
            LPAuthManager.TcpAuthInfo authInfo = authManager.getCurAuthInfo();
            // A failed IM auth tells the IM entries and drops them, then falls back to the
            // anonymous token if only app entries remain.
            if (authInfo != null && authInfo.imGet) {
                notifyImBindsUnbound(lreceiveAuth.ret, lreceiveAuth.msg);
                resetIfNoImClients();
            } else {
                // A failed anonymous auth overwrites the stored server info with the string "null"
                // and stops TCP; only when reAnonAuth declines another attempt are app entries
                // told and the service reset.
                LPLocalDataModel.getInstance(pushService.getApplicationContext()).saveServerInfo("null");
                tcpManager.stopWork();
                if (!reAnonAuth.continueReauth()) {
                    notifyBindAppsUnbound(lreceiveAuth.ret, lreceiveAuth.msg);
                    resetIfNoClients();
                }
            }
        }
    }

    @Override
    public void processReceiveBindAppResult(LPReceiveBindAppResult lreceiveBindAppResult) {
        if (lreceiveBindAppResult != null) {
            LPLogUtil.log(TAG, "processReceiveBindAppResult: (appid)" + lreceiveBindAppResult.appid +
                    " (openid)" + lreceiveBindAppResult.openid + " (ret)" + lreceiveBindAppResult.ret + " (msg)" +
                    lreceiveBindAppResult.msg);

            // A server result with no matching entry is dropped. Success marks the entry bound;
            // failure removes and saves it before the reply, and the key is taken first so removal
            // and reply use the same key.
            BindClientInfo clientInfo = findBindClient(lreceiveBindAppResult.appid,
                    lreceiveBindAppResult.openid);
            if (clientInfo != null) {
                String key = getClientKey(clientInfo);
                if (lreceiveBindAppResult.ret == 0) {
                    clientInfo.bound = true;
                } else {
                    removeBindClient(key);
                }
                notifyBindAppResult(key, clientInfo.messenger, lreceiveBindAppResult.ret,
                        lreceiveBindAppResult.msg, clientInfo.userid, clientInfo.appid);
            }
        }
    }

    @Override
    public void processReceiveBindImResult(LPReceiveBindImResult lreceiveBindImResult) {
        if (lreceiveBindImResult != null) {
            LPLogUtil.log(TAG, "processReceiveBindImResult: (userid)" + lreceiveBindImResult.userid + " (ret)" + lreceiveBindImResult.ret + " (msg)" + lreceiveBindImResult.msg);
            // A refused IM bind removes the entry; resetIfNoImClients then runs whether or not an
            // entry matched.
            BindClientInfo clientInfo = findImClientByUserid(lreceiveBindImResult.userid);
            if (clientInfo != null) {
                String key = getClientKey(clientInfo);
                if (lreceiveBindImResult.ret != 0) {
                    removeBindClient(key);
                }
                notifyBindImResult(key, clientInfo.messenger, lreceiveBindImResult.ret, lreceiveBindImResult.msg);
            }

            resetIfNoImClients();
        }
    }

    @Override
    public void processReceiveConfig(LPReceiveConfig lreceiveConfig) {
        LPLogUtil.log(TAG, "processReceiveConfig");

        // The config is saved before dynamicConfig is reset from it, so the saved copy holds what
        // is now in use.
        LPLocalDataModel.getInstance(getContext()).saveConfig(lreceiveConfig);
        PushConfig.dynamicConfig.reset(getContext(), lreceiveConfig);
    }

    @Override
    public void processReceiveDisablePush(LPReceiveDisablePush lreceiveDisablePush) {
        LPLogUtil.log(TAG, "processReceiveDisablePush:(sleepSeconds)" + lreceiveDisablePush
                .sleepSeconds);

        // DisablePushTask is scheduled only when pushPolicy accepts the sleep period.
        if (pushPolicy.disablePush(lreceiveDisablePush.sleepSeconds)) {
            LPTimerUtil.runDelay(getContext(), new DisablePushTask(this, "Disable push"), 50);
        }
    }

    @Override
    public void processReceiveIm(LPReceiveIm lreceiveIm) {
        if (lreceiveIm != null) {
            LPLogUtil.log(TAG, "processReceiveIm:(protoid)" + lreceiveIm.protoid);

            int protoid = lreceiveIm.protoid;
            byte[] data = lreceiveIm.data;

            Message msg = new Message();
            msg.what = messageWhat.next();
            // Goes out with arg1 10106 to every IM entry through broadcastToImClients.
            msg.arg1 = 10106;
            Bundle bundle = new Bundle();
            msg.setData(bundle);
            bundle.putInt("protoid", protoid);
            bundle.putByteArray("data", data);

            broadcastToImClients(msg);
        }
    }

    @Override
    public void processReceiveKickApp(LPReceiveKickApp lreceiveKickApp) {
        if (lreceiveKickApp != null) {
            LPLogUtil.log(TAG, "processReceiveKickApp: (appid)" + lreceiveKickApp.appid + " (userid)" + lreceiveKickApp.openid + " (reason)" + lreceiveKickApp.reason);

            // The kicked entry is removed and saved before the arg1 10104 notice, so sendToClient
            // finds no entry and does not wake the app. The service resets if no entries remain.
            BindClientInfo clientInfo = findBindClient(lreceiveKickApp.appid,
                    lreceiveKickApp.openid);
            if (clientInfo != null) {
                String key = getClientKey(clientInfo);
                removeBindClient(key);

                Messenger msger = clientInfo.messenger;
                String openid = clientInfo.userid;
                String reason = lreceiveKickApp.reason;
                Message respmsg = new Message();
                respmsg.what = messageWhat.next();
                respmsg.arg1 = 10104;
                Bundle bundle = new Bundle();
                respmsg.setData(bundle);
                bundle.putString("openid", openid);
                bundle.putString("reason", reason);
                bundle.putInt("ret", ServiceCode.SERVER_KICK);

                sendToClient(key, msger, respmsg);
            }

            resetIfNoClients();
        }
    }

    @Override
    public void processReceiveKickIm(LPReceiveKickIm lreceiveKickIm) {
        if (lreceiveKickIm != null) {
            LPLogUtil.log(TAG, "processReceiveKickIm: (userid)" + lreceiveKickIm.userid + " (ret)" + lreceiveKickIm.ret + " (msg)" + lreceiveKickIm.msg);
            // Same flow as the app kick, with arg1 10112 and the user id under "userid".
            BindClientInfo clientInfo = findImClientByUserid(lreceiveKickIm.userid);
            if (clientInfo != null) {
                String key = getClientKey(clientInfo);
                removeBindClient(key);

                Messenger msger = clientInfo.messenger;
                String openid = clientInfo.userid;
                String reason = lreceiveKickIm.msg;
                Message respmsg = new Message();
                respmsg.what = messageWhat.next();
                respmsg.arg1 = 10112;
                Bundle bundle = new Bundle();
                respmsg.setData(bundle);
                bundle.putString("userid", openid);
                bundle.putString("reason", reason);
                bundle.putInt("ret", ServiceCode.SERVER_KICK);

                sendToClient(key, msger, respmsg);
            }

            resetIfNoImClients();
        }
    }

    @Override
    public void processReceiveMessage(LPReceiveMessage msg) {
        if (msg != null) {
            LPLogUtil.log(TAG, "processReceiveMessage: (appid)" + msg.appid + " (userid)" + msg.openid + " (timestamp)" + msg.timestamp + " (msg)" + msg.msg);

            boolean addToCache = false;
            // Each matching entry's stored timestamp is raised to the message's, so later bind
            // requests carry the newest one.
            ArrayList<BindClientInfo> list = findClientsForApp(msg.appid, msg.openid);
            if (!LPCollectionUtil.isEmpty(list)) {
                //通知APP
                for (BindClientInfo clientInfo : list) {
                    if (clientInfo.timestamp < msg.timestamp) {
                        clientInfo.timestamp = msg.timestamp;
                    }
                    String key = getClientKey(clientInfo);
                    Messenger msger = clientInfo.messenger;
                    String openid = clientInfo.userid;
                    long timestamp = msg.timestamp;
                    String data = msg.msg;
                    String msgid = msg.msgid;
                    Message respmsg = new Message();
                    respmsg.what = messageWhat.next();
                    respmsg.arg1 = 10105;
                    Bundle bundle = new Bundle();
                    respmsg.setData(bundle);
                    bundle.putString("openid", openid);
                    bundle.putLong("timestamp", timestamp);
                    bundle.putString("msg", data);
                    bundle.putString("msgid", msgid);
                    // Caching applies only to messages without an openid: such a message is cached
                    // when a delivery returns 2 or when no entry matches. Example: a message with
                    // openid u1 whose client is dead is woken for but not cached.
                    if (sendToClient(key, msger, respmsg) == 2 && TextUtils.isEmpty(msg.openid)) {
                        addToCache = true;
                    }
                }
            } else {
                // With no matching entry, the message's package is woken if named, so the app can
                // bind and receive the cached copy.
                if (!TextUtils.isEmpty(msg.pkg)) {
                    //唤醒客户端
                    wakeClient(msg.pkg);
                }

                if (TextUtils.isEmpty(msg.openid)) {
                    addToCache = true;
                }
            }

            if (addToCache) {
                messageCache.addMessage(msg);
            }
        }
    }

    @Override
    public void processReceiveMessageBatch(LPReceiveMessageBatch msg) {
        if (msg != null) {
            LPLogUtil.log(TAG, "processReceiveMessageBatch: (appid)" + msg.appid + " (userid)" + msg.openid);
            // Unlike single messages, a batch is neither cached nor used to raise timestamps; the
            // bundle carries the batch's openid, not each entry's, and an empty msgs list sends
            // nothing.
            ArrayList<BindClientInfo> list = findClientsForApp(msg.appid, msg.openid);
            if (!LPCollectionUtil.isEmpty(list)) {
                //通知APP
                for (BindClientInfo clientInfo : list) {

                    String key = getClientKey(clientInfo);
                    Messenger msger = clientInfo.messenger;

                    if (msg != null && !LPCollectionUtil.isEmpty(msg.msgs)) {
                        Message respmsg = new Message();
                        respmsg.what = messageWhat.next();
                        respmsg.arg1 = 10113;
                        Bundle bundle = new Bundle();
                        respmsg.setData(bundle);
                        bundle.putString("openid", msg.openid);
                        if (!LPCollectionUtil.isEmpty(msg.timestamps)) {
                            bundle.putLongArray("timestamps", LPCollectionUtil.toLongArray(msg.timestamps));
                        }
                        if (!LPCollectionUtil.isEmpty(msg.msgids)) {
                            bundle.putStringArray("msgids", (String[]) msg.msgids.toArray(new String[msg
                                    .msgids.size()]));
                        }
                        bundle.putStringArray("msgs", (String[]) msg.msgs.toArray(new
                                String[msg.msgs.size()]));

                        sendToClient(key, msger, respmsg);
                    }
                }
            }
        }
    }

    @Override
    public void processReceiveReportDevInfo(LPReceiveReportDevInfo lreceiveReportDevInfo) {
        LPLogUtil.log(TAG, "processReceiveReportDevInfo");

        LPSendDevInfo sendDevInfo = new LPSendDevInfo();

        // density and dpi both come from getDensityDpi; the report goes out only if TCP is
        // started.
        sendDevInfo.density = LPDevUtil.getDensityDpi(getContext());
        sendDevInfo.deviceBrand = LPDevUtil.getBrand();
        sendDevInfo.deviceId = LPDevUtil.getDevid(getContext());
        sendDevInfo.deviceModel = LPDevUtil.getModel();
        sendDevInfo.deviceVendor = LPDevUtil.getManufacturer();
        sendDevInfo.dpi = LPDevUtil.getDensityDpi(getContext());
        sendDevInfo.lang = LPDevUtil.getLanguage(getContext());
        sendDevInfo.networkType = LPDevUtil.getCurrentNetType(getContext());
        sendDevInfo.operator = LPDevUtil.getProvidersName(getContext());
        sendDevInfo.osdkVersion = LPDevUtil.getOsSdkVersion();
        sendDevInfo.osVersion = LPDevUtil.getOsVersion();
        sendDevInfo.otaModel = LPDevUtil.getOtaModel();
        sendDevInfo.pushSdkVersion = "2.4.7";
        sendDevInfo.resolution = LPDevUtil.getResolution(getContext());
        sendDevInfo.romVersion = LPDevUtil.getRomVersion();

        if (isTcpStarted()) {
            try {
                tcpManager.send(sendDevInfo);
            } catch (TcpException e) {

            }
        }
    }

    @Override
    public void processReceiveState3G(LPReceiveModifyClient3GState lreceiveModifyClient3GState) {
        LPLogUtil.log(TAG, "processReceiveState3G:(state3G)" + lreceiveModifyClient3GState.state3G);
        // Hands the server's per-app 3G state to LPState3GMonitor instead of acting on it here.
        LPState3GMonitor.getInstance(getContext()).notifyState3gChange(lreceiveModifyClient3GState);
    }

    @Override
    public void processReceiveUnbindAppResult(LPReceiveUnbindAppResult ubindAppResult) {
        // The unbind result is only logged; entries were already removed when the unbind was sent.
        if (ubindAppResult != null) {
            LPLogUtil.log(TAG, "processReceiveUnbindAppResult: (appid)" + ubindAppResult.appid + " (userid)" +
                    ubindAppResult.openid + " (ret)" + ubindAppResult.ret + " (msg)" + ubindAppResult.msg);
        }
    }

    @Override
    public void processSendImFail(LPSendIm sendIm, LPPushResult result) {
        if (sendIm == null || result == null) {
            return;
        }

        LPLogUtil.log(TAG, "processSendImFail: (protoid)" + LPProtobufUtil.getStringProtoid(sendIm.protoid) + " (ret)" + result.ret + " (msg)" + result.msg);

        // Only an IM entry with the same user id gets the arg1 10107 failure, which echoes
        // protoid, userid and data with ret and msg; with no such entry the failure is dropped.
        BindClientInfo clientInfo = findImClientByUserid(sendIm.userid);
        if (clientInfo != null) {
            String key = getClientKey(clientInfo);
            Messenger msger = clientInfo.messenger;
            int ret = result.ret;
            String msg = result.msg;
            Message respmsg = new Message();
            respmsg.what = messageWhat.next();
            respmsg.arg1 = 10107;
            Bundle bundle = new Bundle();
            respmsg.setData(bundle);
            bundle.putInt("protoid", sendIm.protoid);
            bundle.putString("userid", sendIm.userid);
            bundle.putByteArray("data", sendIm.data);
            bundle.putInt("ret", ret);
            bundle.putString("msg", msg);

            sendToClient(key, msger, respmsg);
        }
    }

}
