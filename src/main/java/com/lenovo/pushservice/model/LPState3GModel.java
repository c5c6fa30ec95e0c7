/*
 * Tracks which client apps are restricted from the 3G channel, as a map from client to the
 * millisecond time of its last update. The map is held in memory and saved as Gson JSON through
 * LPLocalDataModel. The singleton loads the map once in its constructor. Each method that changes
 * the map locks it, applies the change and rewrites the whole JSON. checkAllClientTime removes
 * entries older than PushConfig.dynamicConfig.releivePNInterval. The channel-wide 3G state and
 * restrict time are not cached here and are read and written straight through LPLocalDataModel.
 */
package com.lenovo.pushservice.model;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.lenovo.pushservice.bd.InvokeBdMonitor;
import com.lenovo.pushservice.bd.LogBdMonitor;
import com.lenovo.pushservice.service.PushConfig;
import com.lenovo.pushservice.util.LPLogUtil;
import com.lenovo.pushservice.util.LPStringUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 3G管理模型，记录了3G管理的相关信息
 */
public class LPState3GModel {

    /**
     * Values used both for the stored channel state and for getClient3gState: 0 means restricted,
     * 1 means 3G is supported.
     */
    public static final int RESTRICT_3G = 0;

    public static final int SUPPORT_3G = 1;

    private static LPState3GModel instance = null;

    /**
     * 获得对象
     * 
     * @param context
     */
    public static synchronized LPState3GModel getInstance(Context context) {
        if (instance == null) {
            instance = new LPState3GModel(context);
        }

        return instance;
    }

    /**
     * Never reassigned after the constructor, so every method synchronises on the same object.
     */
    private RestrictClientList restrictList;

    private Context mContext;

    private LPLocalDataModel localData;

    private LPState3GModel(Context context) {
        super();
        mContext = context.getApplicationContext();
        localData = LPLocalDataModel.getInstance(mContext);

        // A missing, empty or unparseable stored list falls back to a fresh empty list below.
        String line = localData.get3GRestrictClients();
        if (!TextUtils.isEmpty(line)) {
            try {
                Gson gson = new Gson();
                restrictList = gson.fromJson(line, RestrictClientList.class);
            } catch (Exception e) {

            }
        }

        if (restrictList == null) {
            restrictList = new RestrictClientList();
        }

        // Gson can leave clientTimes null, for example when the stored JSON is "{}", so it is
        // filled in here to let later map calls proceed.
        if (restrictList.clientTimes == null) {
            restrictList.clientTimes = new HashMap();
        }

        LogBdMonitor.getInstance(mContext).register(this);
        InvokeBdMonitor.getInstance(mContext).register(this);
    }

    /**
     * Called with the restrictList lock held; it serialises the whole list and writes both the
     * encrypted and the plain copy.
     */
    private void saveRestrictList(RestrictClientList list) {
        Gson gson = new Gson();
        String value = gson.toJson(list);
        localData.save3GRestrictClients(value);
    }

    /**
     * 添加非3G应用
     * 
     * @param client 非3G应用
     */
    public void addRestrictClient(String client) {
        synchronized (restrictList) {
            // Adding a client that is already present only refreshes its timestamp, the same as
            // modifyClientTime.
            restrictList.clientTimes.put(client, String.valueOf(System.currentTimeMillis()));

            saveRestrictList(restrictList);
        }
    }

    /**
     * Returns true only if at least one entry expired, and saves the list only in that case.
     */
    public boolean checkAllClientTime() {
        synchronized (restrictList) {
            Iterator iterator = restrictList.clientTimes.entrySet().iterator();

            boolean changed = false;

            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry)iterator.next();
                long time = LPStringUtil.toLong((String)entry.getValue());
                long now = System.currentTimeMillis();
                // For example, with an interval of 3600000 ms, a client stamped at 10:00 is
                // removed by any check at or after 11:00. Removing through the iterator avoids a
                // ConcurrentModificationException.
                if (now - time >= PushConfig.dynamicConfig.releivePNInterval) {
                    LPLogUtil.log(getClass(), "time out, try to restrict 3g; appid:" + (String)entry.getKey());
                    iterator.remove();
                    changed = true;
                }
            }

            if (changed) {
                saveRestrictList(restrictList);
            }

            return changed;
        }
    }

    /**
     * 获得指定通道3G状态
     */
    public int getChannel3gState() {
        return localData.getChannel3gState();
    }

    /**
     * 获得Client的3G状态
     * 
     * @param client 应用
     */
    public int getClient3gState(String client) {
        synchronized (restrictList) {
            // Being present in the map, whatever its timestamp, is what makes a client restricted.
            return restrictList.clientTimes.containsKey(client) ? RESTRICT_3G : SUPPORT_3G;
        }
    }

    public long getRestrict3GChannelTime() {
        return localData.get3GRestrictTime();
    }

    /**
     * 判断应用是否被限制3G
     * 
     * @param client
     */
    public boolean isClientRestrict3g(String client) {
        synchronized (restrictList) {
            return restrictList.clientTimes.containsKey(client);
        }
    }

    /**
     * 该通道是否支持3G方式
     * 
     * @return true 支持3G方式 false 不支持3G方式
     */
    public boolean isSupport3GChannel() {
        return localData.isChannelSupport3g();
    }

    /**
     * 更新应用的记录时间
     * 
     * @param client
     */
    public void modifyClientTime(String client) {
        synchronized (restrictList) {
            restrictList.clientTimes.put(client, String.valueOf(System.currentTimeMillis()));
            saveRestrictList(restrictList);
        }
    }

    public void removeRestrictClient(String client) {
        synchronized (restrictList) {
            if (restrictList.clientTimes.containsKey(client)) {
                restrictList.clientTimes.remove(client);
            }
            // Saves the list even when the client was not present.
            saveRestrictList(restrictList);
        }
    }

    /**
     * 保存通道 3g状态
     * 
     * @param state 0表示3G不支持，1表示3G支持
     */
    public void saveChannel3gState(int state) {
        // Stored through LPLocalDataModel and read back by getChannel3gState and
        // isSupport3GChannel.
        localData.saveState3G(state);
    }

    /**
     * 保存3g限制时间
     */
    public void saveRestrict3GChannelTime(long restrict3GTime) {
        localData.save3GRestrictTime(restrict3GTime);
    }

    @Override
    public String toString() {
        return restrictList.toString();
    }
}
