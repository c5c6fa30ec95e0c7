/*
 * Helpers for the push client list kept by LPLocalDataModel, which is stored as Gson JSON, along
 * with process checks, permission lists and version parsing. Unbinding can go through
 * sendUnbindBroadcast, which sends an UNBIND_APP command that PushCommandReceiver turns back into
 * a delAppFromLocalClientCache call. delAppFromLocalClientCache matches clients with
 * isAppClientEqualsLocalClient and removes only those bound before a given timestamp.
 * clearLocalClients and forceStop report completion through a PushWorker.Done callback when one is
 * given.
 */
package com.lenovo.pushsdk;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.lenovo.pushsdk.broadcast.PushBroadCastInfo;
import com.lenovo.pushsdk.broadcast.PushBroadCastUtil;
import com.lenovo.pushservice.message.LPServiceMessenger$LocalClient;
import com.lenovo.pushservice.message.client.LPClientCommand;
import com.lenovo.pushservice.model.LPLocalDataModel;
import com.lenovo.pushservice.util.LPLogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PushUtil {
    // Broadcasts an unbind command for the given app.
    static void sendUnbindBroadcast(Context context, String appId, boolean openUserid, String openId, long pushTimeStamp) {
        // An empty or null appId is only logged, and no broadcast is sent.
        if (TextUtils.isEmpty(appId)) {
            DebugLog.log("PushUtil", "app want send vibeui broadcast with appid that is null , we will do nothing.");
        } else {
            PushBroadCastInfo info = new PushBroadCastInfo();
            info.openUserid = openUserid;
            info.openId = openId;
            info.appId = appId;
            info.pushCmd = LPClientCommand.UNBIND_APP;
            info.pushTimeStamp = pushTimeStamp;
            // The info is wrapped in a one-element list because getBroadcastIntent takes a list.
            ArrayList<PushBroadCastInfo> infos = new ArrayList<>();
            infos.add(info);
            context.sendBroadcast(PushBroadCastUtil.getBroadcastIntent(infos));
            DebugLog.log("PushUtil", "we send broadcast,and data size: " + infos.size());
        }
    }

    // An empty package clears every bound client, otherwise only the matching ones are removed.
    static void clearLocalClients(Context context, String pkg, boolean isopenid, String openid, PushWorker.Done dn) {
        LPLocalDataModel localDataModel = LPLocalDataModel.getInstance(context);
        if (TextUtils.isEmpty(pkg)) {
            // Saving null wipes the whole bound-client list.
            localDataModel.saveBindClients(null);
            if (dn != null) {
                dn.done();
            }
        } else {
            // The current time is the cutoff, so every matching client bound earlier is removed;
            // in both branches the callback runs synchronously afterwards.
            delAppFromLocalClientCache(context, pkg, isopenid, openid, System.currentTimeMillis());
            if (dn != null) {
                dn.done();
            }
        }
    }

    /**
     * @param lastManualBindTimestamp 当前绑定的时间戳，毫秒数
     */
    public static void delAppFromLocalClientCache(Context context, String appid, boolean isMd5, String userid, long lastManualBindTimestamp) {
        // Removal goes through the iterator so the list can be changed while it is walked. A
        // client is removed only if it matches and its bind time is strictly earlier; for example,
        // a client bound at 1000 is kept for a cutoff of 1000 and removed for 1001.
        boolean isDelete = false;
        LPLocalDataModel localDataModel = LPLocalDataModel.getInstance(context);
        List<LPServiceMessenger$LocalClient> localBindClients = localDataModel.getLocalBindClientList();
        Iterator<LPServiceMessenger$LocalClient> localBindClient = localBindClients.iterator();
        while (localBindClient.hasNext()) {
            LPServiceMessenger$LocalClient client = localBindClient.next();
            if (isAppClientEqualsLocalClient(appid, userid, isMd5, client) && lastManualBindTimestamp > client.lastManualBindTimestamp) {
                isDelete = true;
                localBindClient.remove();
                LPLogUtil.stack("PushUtil", "remove" + "  app_ip : " + appid + " openid : " + userid);
            }
        }
        // The list is rewritten only when something was removed, and an exception from serialising
        // or saving is logged and not rethrown.
        if (isDelete) {
            try {
                localDataModel.saveBindClients(new Gson().toJson(localBindClients));
            } catch (Exception e) {
                LPLogUtil.error("PushUtil", e);
            }
        }
    }

    public static void forceStop(Context context, String pkg, boolean isopenid, String openid, PushWorker.Done dn) {
        DebugLog.error(PushWorker.class, "forceStop:" + pkg + " by " + context.getPackageName());
        List<LPServiceMessenger$LocalClient> clients = LPLocalDataModel.getInstance(context.getApplicationContext()).getLocalBindClientList();
        // With no bound clients, the callback, if any, runs at once and no thread is started.
        if (clients == null || clients.isEmpty()) {
            if (dn != null) {
                dn.done();
                return;
            }
            return;
        }
        // Otherwise the work runs on a new thread with the application context.
        new Thread(new ForceStopRunnable(context.getApplicationContext(), pkg, isopenid, openid, dn)).start();
    }

    public static void forceStop(Context context, String pkg, PushWorker.Done dn) {
        // Matches by package only, with no open id.
        forceStop(context, pkg, false, null, dn);
    }

    public static String getCurProcessName(Context context) {
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService("activity");
        // The current process is found by comparing each running process id with our own; if the
        // list is null or has no match, the result is "".
        List<RunningAppProcessInfo> runningAppProcesses = mActivityManager.getRunningAppProcesses();
        if (runningAppProcesses != null) {
            for (int i = 0; i < runningAppProcesses.size(); i++) {
                RunningAppProcessInfo appProcess = runningAppProcesses.get(i);
                if (appProcess.pid == Process.myPid()) {
                    return appProcess.processName;
                }
            }
        }
        return "";
    }

    public static Map getEqualPermissionMap() {
        // The map is symmetric, so each phone-state permission maps to the other.
        Map permissionMap = new HashMap();
        permissionMap.put("android.permission.READ_PHONE_STATE", "android.permission.READ_PRIVILEGED_PHONE_STATE");
        permissionMap.put("android.permission.READ_PRIVILEGED_PHONE_STATE", "android.permission.READ_PHONE_STATE");
        return permissionMap;
    }

    public static List getPushPermissions() {
        // A new list of the same four permission names is built on each call.
        List permissionList = new ArrayList();
        permissionList.add("android.permission.READ_PRIVILEGED_PHONE_STATE");
        permissionList.add("android.permission.ACCESS_NETWORK_STATE");
        permissionList.add("android.permission.WRITE_EXTERNAL_STORAGE");
        permissionList.add("android.permission.WRITE_SETTINGS");
        return permissionList;
    }

    /**
     * Only a name with exactly three dot-separated parts counts: the major part is kept as
     * written, the minor is padded to 2 digits and the patch to 4. For example, "3.2.15" becomes
     * "3"+"02"+"0015", which is 3020015. Any other shape, or a part that is not a number, gives 0.
     */
    public static long getVersionCode(String versionName) {
        long versionCode = 0;
        if (!TextUtils.isEmpty(versionName)) {
            String[] versionNameList = versionName.split("\\.");
            if (versionNameList != null && versionNameList.length == 3) {
                StringBuilder verCode = new StringBuilder();
                try {
                    verCode.append(versionNameList[0]).append(String.format("%02d", new Object[]{Integer.valueOf(versionNameList[1])})).append(String.format("%04d", new Object[]{Integer.valueOf(versionNameList[2])}));
                    versionCode = Long.valueOf(verCode.toString()).longValue();
                } catch (Exception e) {
                }
            }
        }
        return versionCode;
    }

    public static boolean isAppClientEqualsLocalClient(String appid, String openid, boolean isMd5, LPServiceMessenger$LocalClient client) {
        boolean isEqual = false;
        // The appid must be non-empty and equal to the client's appid before anything else is
        // compared.
        if (!(TextUtils.isEmpty(appid) || !appid.equals(client.appid))) {
            // When isMd5 is set and the client has openUserid, the openid is not compared at all;
            // otherwise a non-empty openid must equal client.userid, so a null openid never
            // matches here.
            if (isMd5 && client.openUserid) {
                isEqual = true;
            } else if (!TextUtils.isEmpty(openid) && openid.equals(client.userid)) {
                isEqual = true;
            }
        }
        return isEqual;
    }

    public static boolean isMainProcess(Context context) {
        boolean isMain = false;
        // The main process runs under the package name itself, and a failed lookup gives "", which
        // never equals it.
        if (getCurProcessName(context).equals(context.getPackageName())) {
            isMain = true;
        }
        return isMain;
    }

    public static boolean isPermissionStrictModel(Context context) {
        // Strict mode needs both the device and the app's target SDK to be API 23 or higher.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M;
    }

    public static boolean isPushProcess(Context context) {
        // The push process is the one whose name is the package name with ":push" appended.
        return getCurProcessName(context).equals(context.getPackageName() + ":push");
    }
}
