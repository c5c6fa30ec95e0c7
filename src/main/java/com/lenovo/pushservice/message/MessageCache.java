/*
 * Holds server messages that could not be delivered, in arrival order and capped at MAX.
 * addMessage drops the oldest entry when full. removeAllMessagesByAppid takes out one app's
 * messages when it binds. Both methods and toString are synchronized on the cache.
 */
package com.lenovo.pushservice.message;

import android.content.Context;

import com.lenovo.pushservice.message.server.event.LPReceiveMessage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Messages that reached no client, kept (newest 50, unexpired) until their app binds.
 */
class MessageCache {
	private static final int MAX = 50;
	private final Context mContext;
	private final LinkedList<LPReceiveMessage> messages = new LinkedList<LPReceiveMessage>();

	MessageCache(Context context) {
		mContext = context;
	}

	synchronized void addMessage(LPReceiveMessage msg) {
		// With 50 messages held, the 51st add removes the first one added, so the cache never
		// exceeds 50.
		if (messages.size() >= MAX) {
			messages.removeFirst();
		}
		messages.add(msg);
	}

	/** Removes and returns the app's messages; expired ones (expire > 0 and past) are dropped. */
	synchronized List<LPReceiveMessage> removeAllMessagesByAppid(String appid) {
		List<LPReceiveMessage> list = new ArrayList<LPReceiveMessage>();
		long now = System.currentTimeMillis();
		for (Iterator<LPReceiveMessage> it = messages.iterator(); it.hasNext();) {
			LPReceiveMessage msg = it.next();
			// A null appid matches nothing and removes nothing.
			if (appid != null && appid.equals(msg.appid)) {
				it.remove();
				// expire is compared with epoch milliseconds; 0 or less means it never expires. An
				// expired message is still removed, just not returned.
				if (msg.expire <= 0 || msg.expire > now) {
					list.add(msg);
				}
			}
		}
		return list;
	}

	@Override
	public synchronized String toString() {
		return String.valueOf(messages.size());
	}
}
