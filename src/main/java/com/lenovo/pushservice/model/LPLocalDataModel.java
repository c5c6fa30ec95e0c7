/*
 * Stores push-service state as string values in the system-wide Settings.System table, encrypting
 * each value with AES under the fixed aesKey before writing and decrypting it on read. One lazily
 * created instance holds the application context. Its getters turn the decrypted strings into
 * longs, ints, booleans or Gson-parsed objects. Most setters write twice: an encrypted copy under
 * a key ending in "2" through putString, which the getters read, and an unencrypted copy under the
 * older key through putSetting. Every putString also records the current write time under lastKey.
 * Exceptions from Settings access, crypto or JSON parsing are caught, so reads fall back to null
 * or a default and writes can be dropped without an error reaching the caller.
 */
package com.lenovo.pushservice.model;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.lenovo.pushsdk.PushUtil;
import com.lenovo.pushservice.bd.InvokeBdMonitor;
import com.lenovo.pushservice.bd.LogBdMonitor;
import com.lenovo.pushservice.message.server.event.LPReceiveConfig;
import com.lenovo.pushservice.util.LPAESUtil;
import com.lenovo.pushservice.util.LPLogUtil;
import com.lenovo.pushservice.util.LPStringUtil;

import java.lang.reflect.Type;
import java.util.List;

public class LPLocalDataModel {

    /**
     * Shared by encrypt and decrypt; a value can only be read back through getString while it was
     * written with this same key.
     */
    private static final String aesKey = "wG3lB2woddDslOsD30eHUb==";

    /**
     * Created on first use by getInstance under the class lock and then kept for the life of the
     * process.
     */
    private static LPLocalDataModel instance;

    /**
     * Always the application context, so holding it in a process-wide singleton does not keep a
     * caller's Activity alive; it is used only for its content resolver.
     */
    private Context mContext;

    /**
     * Keys without the "2" suffix are written unencrypted by putSetting and reset by clearOn2_3_0;
     * each has an encrypted counterpart below.
     */
    private final String devidKey = "lepush_devid";

    private final String bindKey = "lepush_bind";

    private final String serverInfoKey = "lepush_token";

    private final String state3gKey = "lepush_state_3g";

    private final String restrictTimeKey = "lepush_3g_restrict_time";

    private final String restrictClientsKey = "lepush_3g_restrict_clients";

    private final String versionKey = "lepush_version";

    private final String testServerKey = "lepush_testserver";

    private final String exchangeServerKey = "lepush_exchangeserverapp";

    /**
     * Keys with the "2" suffix hold the encrypted copies written by putString, and these are what
     * the public getters read.
     */
    private final String devidKey2 = "lepush_devid2";

    private final String bindKey2 = "lepush_bind2";

    private final String serverInfoKey2 = "lepush_token2";

    private final String state3gKey2 = "lepush_state_3g2";

    private final String restrictTimeKey2 = "lepush_3g_restrict_time2";

    private final String restrictClientsKey2 = "lepush_3g_restrict_clients2";

    private final String versionKey2 = "lepush_version2";

    private final String testServerKey2 = "lepush_testserver2";

    private final String exchangeServerKey2 = "lepush_exchangeserverapp2";

    /**
     * The wake time, config and debug option exist only in encrypted form and have no older plain
     * key.
     */
    private final String wakeTimeKey = "lepush_wake_time";

    private final String configKey = "lepush_config";

    private final String debugOptionKey = "lepush_debug_option";

    /**
     * Holds the encrypted epoch milliseconds of the most recent putString call.
     */
    private final String lastKey = "lepush_last";

    /**
     * One key per package; for example "com.example.app" gives "lepush_enable_com.example.app".
     */
    private static String enableKey(String packageName) {
        return "lepush_enable_" + packageName;
    }

    /**
     * Writes the value as is, without encryption; null becomes an empty string. Failures such as a
     * missing WRITE_SETTINGS permission are logged and otherwise ignored.
     */
    private void putSetting(String key, String value) {
        try {
            Settings.System.putString(mContext.getContentResolver(), key, value == null ? "" : value);
        } catch (Exception e) {
            LPLogUtil.error("putOriginalString", e);
        }

    }

    /**
     * Null or empty input becomes "", so the clear methods store an empty string rather than
     * encrypting nothing.
     */
    private static String encrypt(String value) {
        String ret = value;
        if (TextUtils.isEmpty(value)) {
            ret = "";
        } else {

            try {
                ret = LPAESUtil.encrypt(value, aesKey);
            } catch (Exception e) {

            }
        }
        return ret;
    }

    /**
     * An empty or missing stored value reads back as null, so a key cleared with "" looks the same
     * to the getters as a key that was never set.
     */
    private static String decrypt(String value) {
        String ret = value;

        if (TextUtils.isEmpty(value)) {
            ret = null;
        } else {
            try {
                ret = LPAESUtil.decrypt(value, aesKey);
            } catch (Exception e) {

            }
        }
        return ret;
    }

    /**
     * Synchronized so that concurrent first calls build only one instance; contexts passed on
     * later calls are ignored.
     */
    public static synchronized LPLocalDataModel getInstance(Context context) {
        if (instance == null) {
            instance = new LPLocalDataModel(context);
        }
        return instance;
    }

    private LPLocalDataModel(Context context) {
        super();
        mContext = context.getApplicationContext();

        LogBdMonitor.getInstance(mContext).register(this);
        InvokeBdMonitor.getInstance(mContext).register(this);
    }

    /**
     * 从系统Settings中读取并解密指定键的值
     */
    private String getString(String key) {
        String ret = null;

        try {
            // Lookup and decryption happen in one step; any exception leaves ret null, and callers
            // treat that as "not set".
            ret = decrypt(Settings.System.getString(mContext.getContentResolver(), key));
        } catch (Exception e) {

        }

        return ret;
    }

    /**
     * Writing is allowed unless PushUtil reports strict permission mode; in that mode the
     * WRITE_SETTINGS permission must have been granted.
     */
    public static boolean isAppCanWrite(Context context) {
        return !PushUtil.isPermissionStrictModel(context)
                || context.checkCallingOrSelfPermission("android.permission.WRITE_SETTINGS") == PackageManager.PERMISSION_GRANTED;
    }

    private void putString(String key, String value) {
        // 记录一下最新的写的时间
        String time = encrypt(String.valueOf(System.currentTimeMillis()));
        value = encrypt(value);
        try {
            Settings.System.putString(mContext.getContentResolver(), lastKey, time);
            Settings.System.putString(mContext.getContentResolver(), key, value);
        } catch (Exception e) {
            LPLogUtil.error("putString", e);
        }
    }

    public void clear() {
        LPLogUtil.log(getClass(), "clear");
        // Resets the older plain keys first and then the encrypted ones. The debug option and
        // per-package enable flags are not reset, and each putString here refreshes lastKey.
        clearOn2_3_0();
        putString(devidKey2, null);
        putString(bindKey2, null);
        putString(serverInfoKey2, null);
        putString(state3gKey2, null);
        putString(restrictTimeKey2, null);
        putString(restrictClientsKey2, null);
        putString(versionKey2, null);
        putString(testServerKey2, null);
        putString(exchangeServerKey2, null);

        putString(wakeTimeKey, null);

        putString(configKey, null);
    }

    /**
     * 清理2.3.0的记录
     */
    public void clearOn2_3_0() {
        // 2.3.0的记录
        putSetting(devidKey, null);
        putSetting(bindKey, null);
        putSetting(serverInfoKey, null);
        putSetting(state3gKey, null);
        putSetting(restrictTimeKey, null);
        putSetting(restrictClientsKey, null);
        putSetting(versionKey, null);
        putSetting(testServerKey, null);
        putSetting(exchangeServerKey, null);
    }

    /**
     * Clears only the restrict-client list, both the encrypted copy and the older plain copy.
     */
    public void clearOn2_3_1() {
        save3GRestrictClients(null);
    }

    public String get3GRestrictClients() {
        return getString(restrictClientsKey2);
    }

    public long get3GRestrictTime() {
        return LPStringUtil.toLong(getString(restrictTimeKey2));
    }

    /**
     * Builds a log dump from the older keys without the "2" suffix, reading them through the same
     * getString path as the current keys.
     */
    public String getBelow3_2_0Log() {
        StringBuilder sb = new StringBuilder();
        sb.append("【Below3_2_0】\n");
        sb.append("Devid:").append(getString(devidKey)).append("\n");
        sb.append("ServerInfo:").append(getString(serverInfoKey)).append("\n");
        sb.append("3GRestrictClients:").append(getString(restrictClientsKey)).append("\n");
        sb.append("3GRestrictTime:").append(LPStringUtil.toLong(getString(restrictTimeKey))).append("\n");
        sb.append("State3GInt:").append(LPStringUtil.toInt(getString(state3gKey))).append("\n");
        sb.append("BindClients:").append(getString(bindKey)).append("\n");

        return sb.toString();
    }

    /**
     * 从系统Settings中获取Bind的Client的列表
     * 
     * @return 从系统Settings中获取Bind的Client的列表
     */
    public String getBindClients() {
        return getString(bindKey2);
    }

    public int getChannel3gState() {
        return LPStringUtil.toInt(getString(state3gKey2));
    }

    public LPReceiveConfig getConfig() {
        // Stored as Gson JSON by saveConfig; the result is null when the value is missing, empty
        // or cannot be parsed, and parse errors are logged.
        LPReceiveConfig returnValue = null;
        String config = getString(configKey);
        if (!TextUtils.isEmpty(config)) {
            try {
                Gson gson = new Gson();
                returnValue = gson.fromJson(config, LPReceiveConfig.class);
            } catch (Exception e) {
                LPLogUtil.error(getClass(), "getConfig", e);
            }
        }

        return returnValue;
    }

    public long getConfigVersion() {
        LPReceiveConfig config = getConfig();
        // A missing or unreadable config counts as version 0.
        return config == null ? 0 : config.version;
    }

    /**
     * 从local中获取变量devidKey的值
     * 
     * @return 得到设备号
     */
    public String getDevid() {
        return getString(devidKey2);
    }

    /**
     * 从系统Settings中获取交换App数据的client
     * 
     * @return 从系统Settings中获取交换App数据的client
     */
    public String getExchangeServerClient() {
        return getString(exchangeServerKey2);
    }

    /**
     * 描述：获取本地的bindClient
     */
    public List getLocalBindClientList() {
        List returnValue = null;
        String bindClients = getBindClients();

        try {
            // BindClientListType supplies the generic list type that Gson needs; a null string or
            // any parse failure leaves the result null.
            Type sType = new BindClientListType().getType();
            Gson gson = new Gson();
            returnValue = gson.fromJson(bindClients, sType);
        } catch (Exception e) {
        }

        return returnValue;
    }

    /**
     * 获取PUSH服务休息的截止时间
     */
    public long getPushWakeTime() {
        // Absolute epoch milliseconds written by savePushWakeTime, not a duration.
        return LPStringUtil.toLong(getString(wakeTimeKey));
    }

    /**
     * 从系统Settings中获取ServerInfo的值
     * 
     * @return ServerInfo的内容 (host:port)
     */
    public String getServerInfo() {
        return getString(serverInfoKey2);
    }

    /**
     * 从系统Settings中获取version的内容
     * 
     * @return 从系统Settings中获取version的内容
     */
    public long getVersion() {
        return LPStringUtil.toLong(getString(versionKey2));
    }

    /**
     * 该通道是否支持3G方式
     * 
     * @return true 支持3G方式 false 不支持3G方式
     */
    public boolean isChannelSupport3g() {
        // True only when the stored channel state equals SUPPORT_3G (1).
        return getChannel3gState() == LPState3GModel.SUPPORT_3G;
    }

    public boolean isDebugOpen() {
        String debug = getString(debugOptionKey);
        boolean returnValue = false;
        try {
            // Boolean.valueOf gives true only for "true", ignoring case, so a missing value or any
            // other text means debug is off.
            if (!TextUtils.isEmpty(debug)) {
                returnValue = Boolean.valueOf(debug);
            }
        } catch (Exception e) {
            returnValue = false;
        }

        return returnValue;
    }

    /**
     * 开关是否打开
     * 
     * @param packageName 包名
     */
    public boolean isEnable(String packageName) {
        // With no flag stored for the package, the default is enabled (true).
        return LPStringUtil.toBoolean(getString(enableKey(packageName)), true);
    }

    /**
     * 是否开启了测试服
     * 
     * @return 是否开启了测试服
     */
    public boolean isTestServer() {
        // With no flag stored, the default is the normal server (false).
        return LPStringUtil.toBoolean(getString(testServerKey2), false);
    }

    public void logSelf() {
        LPLogUtil.log(getClass(), toString());
    }

    /**
     * 从系统Settings中获存储非3G状态下应用列表
     */
    public void save3GRestrictClients(String clients) {
        // The encrypted copy is what get3GRestrictClients and LPState3GModel read; the plain copy
        // keeps the older key up to date.
        putString(restrictClientsKey2, clients);
        putSetting(restrictClientsKey, clients);
    }

    public void save3GRestrictTime(long restrictTime) {
        putString(restrictTimeKey2, String.valueOf(restrictTime));
        putSetting(restrictTimeKey, String.valueOf(restrictTime));
    }

    public void saveBindClients(String value) {
        putString(bindKey2, value);

        putSetting(bindKey, value);
    }

    /**
     * 保存配置
     * 
     * @param config
     */
    public void saveConfig(LPReceiveConfig config) {
        String s = null;
        // If serialisation throws, s stays null and putString stores an empty value, so a failed
        // save clears the stored config.
        try {
            Gson gson = new Gson();
            s = gson.toJson(config);
        } catch (Exception e) {
            LPLogUtil.error(getClass(), "saveConfig", e);
        }
        putString(configKey, s);
    }

    public void saveDevid(String devid) {
        putString(devidKey2, devid);
        putSetting(devidKey, devid);
    }

    /**
     * 修改服务休息截止时间为 <code>wakeSeconds</code> 秒之后
     * 
     * @param wakeSeconds
     */
    public void savePushWakeTime(int wakeSeconds) {
        String value = null;
        // Zero or a negative value clears the deadline. Otherwise it is stored as an absolute
        // time: with 60 seconds the stored value is now + 60000 ms. The 1000L multiplier keeps the
        // arithmetic in long so large second counts do not overflow int.
        if (wakeSeconds <= 0) {
            value = null;
        } else {
            value = String.valueOf(System.currentTimeMillis() + wakeSeconds * 1000L);
        }

        putString(wakeTimeKey, value);
    }

    public void saveServerInfo(String serverInfo) {
        putString(serverInfoKey2, serverInfo);
        putSetting(serverInfoKey, serverInfo);
    }

    public void saveState3G(int state) {
        putString(state3gKey2, String.valueOf(state));

        putSetting(state3gKey, String.valueOf(state));
    }

    public void saveVersion(long version) {
        putString(versionKey2, String.valueOf(version));
        putSetting(versionKey, String.valueOf(version));
    }

    public void setDebugOption(boolean debug) {
        // Stored as "true" or "false", which is the form isDebugOpen parses.
        putString(debugOptionKey, String.valueOf(debug));
    }

    /**
     * 设置开关是否打开
     */
    public void setEnable(String packageName, boolean isEnable) {
        // Only the encrypted per-package key is written; no plain copy exists for the enable
        // flags.
        putString(enableKey(packageName), String.valueOf(isEnable));
    }

    /**
     * 设置是否要切换到测试服来获取信息
     * 
     * @param isTestServer
     * @param exchangeServerClient 测试服交互的Client
     */
    public void setTestServer(boolean isTestServer, String exchangeServerClient) {
        // 记录是否测试服
        putString(testServerKey2, String.valueOf(isTestServer));
        // A null exchangeServerClient is stored as an empty string in both copies and reads back
        // as null.
        putSetting(testServerKey, String.valueOf(isTestServer));

        // 记录交换的App
        putString(exchangeServerKey2, exchangeServerClient);
        putSetting(exchangeServerKey, exchangeServerClient);
    }

    /**
     * Each getter below does its own Settings read and decryption, so the dump reflects the stored
     * state at call time; ServerInfo is printed twice.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("【LocalCache】\n");
        sb.append("Devid:").append(getDevid()).append("\n");
        sb.append("ServerInfo:").append(getServerInfo()).append("\n");
        sb.append("3GRestrictClients:").append(get3GRestrictClients()).append("\n");
        sb.append("3GRestrictTime:").append(get3GRestrictTime()).append("\n");
        sb.append("State3GInt:").append(getChannel3gState()).append("\n");
        sb.append("BindClients:").append(getBindClients()).append("\n");
        sb.append("ExchangeServerClient:").append(getExchangeServerClient()).append("\n");
        sb.append("isTestServer:").append(isTestServer()).append("\n");
        sb.append("ServerInfo:").append(getServerInfo()).append("\n");
        sb.append("Version:").append(getVersion()).append("\n");
        sb.append("WakeTime:").append(getPushWakeTime()).append("\n");
        sb.append("Config:").append(getConfig()).append("\n");
        return sb.toString();
    }

}
