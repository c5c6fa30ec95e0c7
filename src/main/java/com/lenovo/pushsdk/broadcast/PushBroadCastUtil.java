/*
 * Builds and reads the push command broadcast: PushBroadCastInfo records go into a bundle under
 * "push_serial_data_list", which is stored under "push_data" in an intent with the command action.
 * Reading tolerates missing pieces and returns an empty list.
 */
package com.lenovo.pushsdk.broadcast;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class PushBroadCastUtil {

	public static Intent getBroadcastIntent(List<PushBroadCastInfo> mData) {
		// Copied into an ArrayList because putParcelableArrayList accepts only that type.
		ArrayList<PushBroadCastInfo> array = new ArrayList();
		array.addAll(mData);
		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList("push_serial_data_list", array);

		Intent intent = new Intent("com.lenovo.pushsdk.vibeui.command");
		intent.putExtra("push_data", bundle);
		return intent;
	}

    /**
     * 从intent读取推送数据，取不到时返回空列表
     */
    public static List getPushInfoFromIntent(Intent intent) {
        // A null intent, a missing "push_data" bundle or a missing list each yield a new empty
        // list, so callers never receive null.
        List pushInfos = null;
        if (intent == null) {
            pushInfos = new ArrayList();
        } else {
            Bundle bundle = intent.getBundleExtra("push_data");
            if (bundle == null) {
                pushInfos = new ArrayList();
            } else {
                pushInfos = bundle.getParcelableArrayList("push_serial_data_list");
                if (pushInfos == null) {
                    pushInfos = new ArrayList();
                }
            }
        }
        return pushInfos;
    }

    public static boolean isPushAction(String action) {
		// Compared ignoring case, and a null action gives false.
		return "com.lenovo.pushsdk.vibeui.command".equalsIgnoreCase(action);
	}
}
