/*
 * Holds a flat snapshot of one registration, built by toLocalClient copying the persisted settings
 * of a BindClientInfo, with screenOffPush stored as screenOffPush2. The messenger and the bound
 * flag are not copied, so the snapshot carries settings only and can be written to and read from
 * JSON.
 */
package com.lenovo.pushservice.message;

public class LPServiceMessenger$LocalClient {
    public String pkg;
    public boolean im;
    public String token;
    public String userid;
    public boolean openUserid;
    public String appid;
    public long timestamp;
    public boolean screenOffPush2 = false;
    public boolean onlyWifiPush = true;
    public int channelWakePolicy;
    public long lastManualBindTimestamp;

    static LPServiceMessenger$LocalClient toLocalClient(BindClientInfo clientInfo) {
        LPServiceMessenger$LocalClient localClient = new LPServiceMessenger$LocalClient();

        localClient.pkg = clientInfo.pkg;
        localClient.im = clientInfo.im;
        localClient.token = clientInfo.token;
        localClient.userid = clientInfo.userid;
        localClient.appid = clientInfo.appid;
        localClient.timestamp = clientInfo.timestamp;
        localClient.screenOffPush2 = clientInfo.screenOffPush;
        localClient.openUserid = clientInfo.openUserid;
        localClient.onlyWifiPush = clientInfo.onlyWifiPush;
        localClient.channelWakePolicy = clientInfo.channelWakePolicy;
        // A zero timestamp is set to the current time on the source BindClientInfo too, so the
        // live entry and the snapshot end up with the same value.
        if (clientInfo.lastManualBindTimestamp == 0) {
            clientInfo.lastManualBindTimestamp = System.currentTimeMillis();
        }
        localClient.lastManualBindTimestamp = clientInfo.lastManualBindTimestamp;

        return localClient;
    }

}
