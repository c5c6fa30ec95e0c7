/*
 * Turns resource names into ids in the calling app's package, either as given or with the shared
 * com_lenovo_lsf_ prefix. getIdentifier returns 0 for an unknown name, so -1 comes back only when
 * the context, or for getResId the type, is null.
 */
package com.lenovo.lsf.lenovoid.util;

import android.content.Context;
import android.util.Log;

public class ResourceLookup {

    public static int getPrefixedResId(Context context, String type, String resName) {
        int id = -1;
        if (context == null) {
            Log.e("ResourceProxy", " getIdentifier : context is null");
            return id;
        }
        // Resources of every type except "id" are looked up with the
        // com_lenovo_lsf_ prefix.
        String prefixedId = "id".equals(type) ? resName : "com_lenovo_lsf_" + resName;
        // Example: ("string", "psauthen_error8") looks up com_lenovo_lsf_psauthen_error8, while
        // ("id", "iv_progress_dialog_tips") is used unchanged.
        id = context.getResources().getIdentifier(prefixedId, type, context.getPackageName());
        return id;
    }

    public static int getResId(Context context, String type, String resName) {
        if (context == null || type == null)
            return -1;
        return context.getResources().getIdentifier(resName, type, context.getPackageName());
    }
}
