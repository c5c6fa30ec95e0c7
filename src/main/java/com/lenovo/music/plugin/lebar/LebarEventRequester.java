/*
 * Static entry points that ask a new ActionDispatcher to run one event id each, passing along the
 * caller's PlayStateCallback. Each request except requestFinalize first calls isAllEventsReady. If
 * that check fails, the request is dropped silently and the callback is never invoked.
 * requestFinalize skips the check and goes through queueEvent rather than runEvent.
 */
package com.lenovo.music.plugin.lebar;

import com.lenovo.music.plugin.lebar.base.ActionDispatcher;
import com.lenovo.music.plugin.lebar.base.ActionGroup;
import com.lenovo.music.plugin.lebar.base.EventRegistry;
import com.lenovo.music.plugin.lebar.base.PlayStateCallback;

public class LebarEventRequester {
	
	/**
	 * Only these ids are checked by isAllEventsReady; the ids used by requestStop, requestPrevious
	 * and requestFinalize are not among them.
	 */
	private static final String[] eventIds = new String[] {
		"1",
		"2",
		"3",
		"4",
		"20",
		"21",
		"22",
		"23"
	};

	public static void requestPlayback(PlayStateCallback callback) {
		if (isAllEventsReady()) {
			new ActionDispatcher().runEvent("1", callback);
		}
	}
	
	public static void requestPause(PlayStateCallback callback) {
		if (isAllEventsReady()) {
			new ActionDispatcher().runEvent("2", callback);
		}
	}
	
	public static void requestStop(PlayStateCallback callback) {
		if (isAllEventsReady()) {
			new ActionDispatcher().runEvent("6", callback);
		}
	}
	
	public static void requestPlaylist(PlayStateCallback callback) {
		if (isAllEventsReady()) {
			new ActionDispatcher().runEvent("3", callback);
		}
	}
	
	public static void requestNext(PlayStateCallback callback) {
		if (isAllEventsReady()) {
			new ActionDispatcher().runEvent("4", callback);
		}
	}
	
	public static void requestPrevious(PlayStateCallback callback) {
		if (isAllEventsReady()) {
			new ActionDispatcher().runEvent("8", callback);
		}
	}

	public static void requestPanelShow(PlayStateCallback callback) {
		if (isAllEventsReady()) {
			new ActionDispatcher().runEvent("20", callback);
		}
	}
	
	public static void requestPanelHide(PlayStateCallback callback) {
		if (isAllEventsReady()) {
			new ActionDispatcher().runEvent("21", callback);
		}
	}
	
	public static void requestLockOn(PlayStateCallback callback) {
		if (isAllEventsReady()) {
			new ActionDispatcher().runEvent("22", callback);
		}
	}
	
	public static void requestLockOff(PlayStateCallback callback) {
		if (isAllEventsReady()) {
			new ActionDispatcher().runEvent("23", callback);
		}
	}
	
	public static void requestFinalize(PlayStateCallback callback) {
		// final event
		new ActionDispatcher().queueEvent("9", callback);
	}
	
	/**
	 * Returns false when the registry is null or empty, or when any listed id maps to an
	 * ActionGroup whose isReady is false. Ids with no ActionGroup are skipped, so a registry
	 * holding only a ready group for "1" yields true.
	 */
	public static boolean isAllEventsReady() {
		boolean result = false;
		EventRegistry looper = EventRegistry.getInstance();
		
		if (looper != null && looper.size() > 0) {
			for (int i = 0; i < eventIds.length; i++) {
				ActionGroup entity = looper.getEntity(eventIds[i]);
				if (entity != null && !entity.isReady()) {
					return result;
				}
			}
			
			result = true;
		}
		
		return result;
	}
}
