package com.lenovo.lsf.lenovoid.utils;

import android.content.Context;
import android.widget.Toast;

import com.lenovo.lsf.lenovoid.util.ResourceUtil;

/** Short messages of the activation screens: a text, or a string by name (prefixed). */
public class MessageUtil {

    public static void showMessage(Context context, String content) {
        Toast.makeText(context, content, Toast.LENGTH_SHORT).show();
    }

    public static void showMessageByName(Context context, String name) {
        int id = ResourceUtil.getId(context, "string", name);
        if (id > 0) {
            showMessage(context, context.getString(id));
        }
    }
}
