/*
 * Receives push broadcasts but acts only when the receiving app's package matches one fixed name.
 * It pulls a list of PushBroadCastInfo from the intent and hands the list to PushCommandTask
 * together with this receiver. executeCommand handles one info at a time: only UNBIND_APP acts, by
 * removing the matching client from the local bound-client cache, and every other command is
 * ignored.
 */
package com.lenovo.pushsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lenovo.pushsdk.broadcast.PushBroadCastInfo;
import com.lenovo.pushsdk.broadcast.PushBroadCastUtil;
import com.lenovo.pushservice.message.client.LPClientCommand;
import com.lenovo.pushservice.util.LPLogUtil;

import java.util.List;

public class PushCommandReceiver extends BroadcastReceiver {
    /**
     * Set in onReceive just before the task starts; executeCommand throws if it is still null.
     */
    Context mContext = null;

    /**
     * This method is static and takes the receiver explicitly, so it can be called with the
     * receiver's stored context.
     */
    static void executeCommand(PushCommandReceiver receiver, PushBroadCastInfo info) throws Exception {
        switch (info.pushCmd) {
            // unbind command
            case LPClientCommand.UNBIND_APP:
                LPLogUtil.stack("PushCommandReceiver",
                        "executeUnbindCmd app_id [" + info.appId + "] openid [" + info.openId + "]");
                if (receiver.mContext == null) {
                    throw new Exception("context is null!");
                }
                // The broadcast's timestamp is the cutoff, so only matching clients bound strictly
                // before the command was sent are removed.
                PushUtil.delAppFromLocalClientCache(receiver.mContext, info.appId, info.openUserid, info.openId,
                        info.pushTimeStamp);
                break;
            default:
                break;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        LPLogUtil.stack("PushCommandReceiver", "onReceive");
        // All three conditions must hold: the package name matches ignoring case, the intent is
        // non-null, and the action is recognised as a push action.
        if ("com.lenovo.updateassist".equalsIgnoreCase(context.getPackageName()) && intent != null && PushBroadCastUtil.isPushAction(intent.getAction())) {
            List pushInfos = PushBroadCastUtil.getPushInfoFromIntent(intent);
            if (pushInfos != null && !pushInfos.isEmpty()) {
                DebugLog.stack("PushCommandReceiver", "start execute");
                // The application context is stored rather than the receiver's context, so it
                // stays usable after onReceive returns.
                this.mContext = context.getApplicationContext();
                // The list is passed as the single element of an array.
                new PushCommandTask(this).execute(new List[]{pushInfos});
            }
        }
    }
}
