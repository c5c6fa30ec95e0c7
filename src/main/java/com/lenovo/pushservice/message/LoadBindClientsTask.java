/*
 * Rebuilds the in-memory bind client map from stored LocalClient records and then asks the
 * messenger to react to a connected network. Each stored record becomes a BindClientInfo without a
 * client messenger.
 */
package com.lenovo.pushservice.message;

import java.util.List;

/**
 * Restores the stored bind clients (without messengers until the apps bind again) and starts the
 * connection for those that may bind.
 */
class LoadBindClientsTask implements Runnable {
	private final LPServiceMessenger messenger;
	private final String name;
	private final List<LPServiceMessenger$LocalClient> localClients;

	LoadBindClientsTask(LPServiceMessenger messenger, String name, List<LPServiceMessenger$LocalClient> localClients) {
		this.messenger = messenger;
		this.name = name;
		this.localClients = localClients;
	}

	@Override
	public void run() {
		for (LPServiceMessenger$LocalClient local : localClients) {
			BindClientInfo clientInfo = new BindClientInfo(messenger);
			clientInfo.pkg = local.pkg;
			clientInfo.im = local.im;
			clientInfo.token = local.token;
			clientInfo.userid = local.userid;
			clientInfo.openUserid = local.openUserid;
			clientInfo.appid = local.appid;
			clientInfo.timestamp = local.timestamp;
			// The stored field screenOffPush2 fills screenOffPush.
			clientInfo.screenOffPush = local.screenOffPush2;
			clientInfo.onlyWifiPush = local.onlyWifiPush;
			clientInfo.channelWakePolicy = local.channelWakePolicy;
			clientInfo.lastManualBindTimestamp = local.lastManualBindTimestamp;
			// The key comes from package and user id, so two stored records with the same pair
			// leave only the later one in the map.
			messenger.bindClients.put(LPServiceMessenger.buildClientKey(local.pkg, local.userid), clientInfo);
		}
		// This runs after the loop, so whatever the network-change handling decides about
		// connecting sees all restored clients already in bindClients.
		messenger.onNetworkStateChange(LPNetStateMonitor.NetState.CONNECTED, true);
	}

	@Override
	public String toString() {
		return name;
	}
}
