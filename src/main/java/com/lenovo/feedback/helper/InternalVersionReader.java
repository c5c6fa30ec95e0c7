/*
 * Returns an internal build version string. It first reads the "internal_framework" entry of
 * /etc/version.conf. If that read throws or yields nothing, it falls back to a system property
 * read through DeviceProperties with an empty default.
 */
package com.lenovo.feedback.helper;

import android.text.TextUtils;

import com.lenovo.feedback.util.Logger;
import com.lenovo.lenovoabout.update.base.DeviceProperties;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.HashMap;

/**
 * 读取内部版本号：先读取 /etc/version.conf，失败时读取系统属性
 */
public class InternalVersionReader {
    /**
     * 获取内部版本号
     * 
     * @return 内部版本号
     */
    public String getInternalVersion() {

        String internalVer = null;

        try {
            internalVer = readVersionConf();
        } catch (Exception e) {

            e.printStackTrace();
        }
        // This also covers a missing key, since HashMap.get returns null.
        if (TextUtils.isEmpty(internalVer)) {
            // MTK 私有属性
            internalVer = DeviceProperties.getProperty(
                    "ro.product.sw.internal.version", "");
            Logger.log(getClass(), "getMtkInternalVer!!!");
        }

        return internalVer;
    }

    /**
     * 读取version.conf，获取内部版本号(高通平台)
     */
    @SuppressWarnings({ "resource" })
    private String readVersionConf() throws Exception {
        Logger.log(getClass(), "getQualcommInternalVer()");
        HashMap<String, String> versionConf = new HashMap<String, String>();

        // 查找文件
        FileReader localFileReader = new FileReader("/etc/version.conf");

        BufferedReader br = null;

        try {
            br = new BufferedReader(localFileReader);

            String temp = null;
            // Each non-empty line is split on commas into a key and a value, so
            // "internal_framework,X1" maps internal_framework to X1. Extra fields are ignored and
            // a later duplicate key wins. A line with no comma throws, which getInternalVersion
            // catches before falling back.
            while ((temp = br.readLine()) != null) {
                if (temp.length() > 0) {
                    String[] arrayOfString = temp.split(",");
                    versionConf.put(arrayOfString[0], arrayOfString[1]);
                }
            }
        } finally {
            if (localFileReader != null)
                localFileReader.close();
            if (br != null)
                br.close();
        }
        return versionConf.get("internal_framework");
    }
}
