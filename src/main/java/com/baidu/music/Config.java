/*
 * Loading this class switches debug logging on; ENCODING names UTF-8.
 */
package com.baidu.music;

import com.baidu.utils.LogUtil;

public class Config {

    public static String ENCODING = "UTF-8";

    // 设置DebugEnabled标记
    static {
        LogUtil.setDebugEnabled(true);
    }
}
