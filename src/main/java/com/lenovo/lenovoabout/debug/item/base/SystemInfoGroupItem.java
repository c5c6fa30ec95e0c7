/*
 * Group holding two nested groups, for Build and Build.VERSION, which the list shows as single
 * rows rather than listing their fields.
 */
package com.lenovo.lenovoabout.debug.item.base;

import android.os.Build;

import com.lenovo.lenovoabout.debug.item.DebugGroupItem;

public class SystemInfoGroupItem extends DebugGroupItem {
    public SystemInfoGroupItem() {
        super("系统信息", "系统相关的信息");

        addChild(new StaticClassGroupItem(Build.class));
        addChild(new StaticClassGroupItem(Build.VERSION.class));
    }
}
