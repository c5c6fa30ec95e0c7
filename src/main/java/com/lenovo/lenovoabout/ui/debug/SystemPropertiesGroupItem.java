/*
 * Builds a fixed group of three rows from AboutConfig flags: isCmcc, isRow and background data.
 * Each row pairs a yes/no description of the flag's effect with a level that is WARN when the flag
 * restricts features.
 */
package com.lenovo.lenovoabout.ui.debug;

import com.lenovo.lenovoabout.api.AboutConfig;
import com.lenovo.lenovoabout.debug.item.DebugChildItem;
import com.lenovo.lenovoabout.debug.item.DebugGroupItem;
import com.lenovo.lenovoabout.debug.item.DebugItem;

public class SystemPropertiesGroupItem extends DebugGroupItem {

    public SystemPropertiesGroupItem(AboutConfig config) {
        super("系统配置信息", "row, cmcc, cta, background data");
        addChild(new DebugChildItem("移动定制版", config.isCmcc() ? "是， 不显示检查更新，禁止后台检查更新, 联网操作弹窗提示用户。" : "否", config.isCmcc() ? DebugItem.Level.WARN : DebugItem.Level.NORMAL));
        addChild(new DebugChildItem("海外版", config.isRow() ? "是， 隐藏检查更新，隐藏意见反馈, 隐藏QQ, 微博" : "否", config.isRow() ? DebugItem.Level.WARN : DebugItem.Level.NORMAL));
        // Background data reverses the pattern: enabled maps to NORMAL and disabled maps to WARN,
        // because turning it off stops automatic update checks.
        addChild(new DebugChildItem("后台数据",
                config.isBackgroundDataEnabled() ? "允许后台数据" : "禁止后台数据, 自动检查更新失效", config.isBackgroundDataEnabled() ? DebugItem.Level.NORMAL : DebugItem.Level.WARN));
    }
}
