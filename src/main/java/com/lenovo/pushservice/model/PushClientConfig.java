/*
 * Finds the installed apps that take part in push. It asks PackageManager for services handling
 * "com.lenovo.action.push.PUSHER" and keeps only exported ones whose class is
 * com.lenovo.pushservice.service.PushService. It builds one PushClientConfig per package from the
 * service's manifest metadata and permission. A second query for "com.lenovo.action.push.WAKER"
 * then fills wakeService for packages already found. The two public entry points differ only in
 * whether the query is limited to one package.
 */
package com.lenovo.pushservice.model;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.text.TextUtils;

import com.lenovo.pushservice.util.LPCollectionUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * @description 获得受Push管理的客户端的配置数据，主要包括一些主要配置。
 */
public class PushClientConfig {

    /**
     * 功能描述：查找所有可使用Push功能的客户端
     * 
     * @param context
     * @param pkg App的Pkg。如果此值不空，则只返回此App的配置，否则返回所有的
     * @return 所有使用Push功能的客户端列表
     */
    private static Map queryClientConfigs(Context context, String pkg) {

        // Stays null when no service resolves, so callers receive null rather than an empty map.
        Map map = null;

        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent("com.lenovo.action.push.PUSHER");

        if (!TextUtils.isEmpty(pkg)) {
            // 指定包名
            intent.setPackage(pkg);
        }

        // GET_META_DATA is needed here; without it serviceInfo.metaData would not be filled and
        // version and enable could not be read.
        List services = pm.queryIntentServices(intent, PackageManager.GET_RESOLVED_FILTER | PackageManager.GET_META_DATA);

        if (!LPCollectionUtil.isEmpty(services)) {
            map = new HashMap();
            Iterator iterator = services.iterator();

            while (iterator.hasNext()) {
                ResolveInfo info = (ResolveInfo)iterator.next();
                ServiceInfo sInfo = info.serviceInfo;

                if ((sInfo != null) && "com.lenovo.pushservice.service.PushService".equals(sInfo.name) && sInfo.exported) {
                    PushClientConfig config = new PushClientConfig();
                    // The map is keyed by package; a later match from the same package would
                    // replace an earlier one.
                    config.pkg = sInfo.packageName;

                    // Without metadata, pushVersion stays null and enable keeps its default of
                    // true. With metadata, only the text "false" (any case) disables the client.
                    if (sInfo.metaData != null) {
                        config.pushVersion = sInfo.metaData.getString("version");

                        String enable = sInfo.metaData.getString("enable");
                        if (enable != null && enable.equalsIgnoreCase("false")){
                            config.enable = false;
                        }else{
                            config.enable = true;
                        }
                    }

                    // An empty permission leaves pushPermission null, and toString then omits it.
                    if (!TextUtils.isEmpty(sInfo.permission)) {
                        config.pushPermission = sInfo.permission;
                    }

                    map.put(config.pkg, config);
                }
            }

            // This query is never limited to pkg and does not request metadata. Only packages
            // already in the map receive a wakeService, and if a package has several matches the
            // last one wins.
            services = pm.queryIntentServices(new Intent("com.lenovo.action.push.WAKER"), PackageManager.GET_RESOLVED_FILTER);

            if (!LPCollectionUtil.isEmpty(services)) {

                Iterator iterator1 = services.iterator();

                while (iterator1.hasNext()) {
                    ResolveInfo info = (ResolveInfo)iterator1.next();
                    ServiceInfo sInfo = info.serviceInfo;

                    if ((sInfo != null) && sInfo.exported) {
                        if (map.containsKey(sInfo.packageName)) {
                            ((PushClientConfig)map.get(sInfo.packageName)).wakeService = sInfo.name;
                        }
                    }
                }
            }
        }

        return map;
    }

    /**
     * 功能描述：获取所有使用Push的客户端配置
     * 
     * @param context
     * @return 所有客户端的配置
     */
    public static Map getAllPushClientsConfig(Context context) {
        return queryClientConfigs(context, null);
    }

    /**
     * 功能描述：根据包名获取配置
     * 
     * @param context
     * @param pkg
     * @return pkg指定App的配置
     */
    public static PushClientConfig getPushClientConfig(Context context, String pkg) {
        Map map = queryClientConfigs(context, pkg);

        PushClientConfig returnValue = null;

        // Null when nothing matched, including when the package has no qualifying PushService.
        if (!LPCollectionUtil.isEmpty(map)) {
            returnValue = (PushClientConfig)map.get(pkg);
        }

        return returnValue;
    }

    /**
     * Defaults to true; only manifest metadata enable="false" turns it off.
     */
    public boolean enable = true;

    /**
     * 包名
     */
    public String pkg;

    /**
     * 唤醒的Receiver
     */
    public String wakeReceiver;

    /**
     * 唤醒的Service
     */
    public String wakeService;

    /**
     * Push权限
     */
    public String pushPermission;

    /**
     * Push版本
     */
    public String pushVersion;

    /**
     * For example, pkg "a.b" with pushVersion "2" and no other fields gives
     * "a.b,pv__2,enable__true".
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(pkg);
        if (!TextUtils.isEmpty(pushVersion)) {
            sb.append(",pv__").append(pushVersion);
        }

        if (!TextUtils.isEmpty(pushPermission)) {
            sb.append(",pp__").append(pushPermission);
        }

        if (!TextUtils.isEmpty(wakeService)) {
            sb.append(",ws__").append(wakeService);
        }

        if (!TextUtils.isEmpty(wakeReceiver)) {
            sb.append(",wr__").append(wakeReceiver);
        }
        sb.append(",enable__").append(enable);
        return sb.toString();
    }
}
