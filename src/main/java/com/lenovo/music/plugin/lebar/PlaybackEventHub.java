/*
 * Holds shared static playback state (playing, panel shown, locked) and fans event callbacks out
 * to five listener lists. Each dispatcher is a PlayStateCallback handed to LebarEventRequester
 * requests. Before forwarding to its listeners, a dispatcher updates the matching state flag, and
 * the main dispatcher also saves and restores the main activity's slide-menu setting. ViewPagerEx
 * reads isPanelVisible and isLocked to block scrolling. onFirstReady and onSecondReady form a
 * two-sided latch that queues the final event once both have fired.
 */
package com.lenovo.music.plugin.lebar;

import com.lenovo.music.MusicApp;
import com.lenovo.music.business.nfc.NfcHandler;
import com.lenovo.music.plugin.lebar.base.PlayStateCallback;

import java.util.ArrayList;
import java.util.List;

public class PlaybackEventHub {

	private static boolean playing = false;
	private static boolean playlistOff = true;
	/**
	 * Listener lists are plain ArrayLists walked with for-each, so adding or removing a listener
	 * from inside one of its own callbacks throws ConcurrentModificationException; nothing here
	 * synchronizes them.
	 */
	private static List<PlayStateCallback> mainListeners = new ArrayList<PlayStateCallback>();
	private static List<PlayStateCallback> statusListeners = new ArrayList<PlayStateCallback>();
	private static boolean panelVisible = false;
	private static List<PlayStateCallback> panelListeners = new ArrayList<PlayStateCallback>();
	private static boolean locked = false;
	private static List<PlayStateCallback> lockListeners = new ArrayList<PlayStateCallback>();
	private static List<PlayStateCallback> finalListeners = new ArrayList<PlayStateCallback>();

	/**
	 * Holds the MusicApp.getMainActivity().isSlideMenuEnabled() value read when event "3" starts, and hands it back to
	 * MusicApp.getMainActivity().setSlideMenuEnabled when "4" or "8" starts. It is false until a "3" has started.
	 */
	private static boolean lastPlaylistState = false;

	/**
	 * Slide-menu side effects run before listeners are notified, so a listener already sees the
	 * menu in its changed state.
	 */
	private static PlayStateCallback mainDispatcher = new PlayStateCallback() {

		@Override
		public void notifyStart(String eventId) {
			// Sequence example: "3" starts while the menu is enabled, so true is saved; "3" ends
			// and the menu is disabled; "4" then starts and restores true.
			if ("4".equals(eventId) || "8".equals(eventId)) {
				MusicApp.getMainActivity().setSlideMenuEnabled(lastPlaylistState);
			} else if ("3".equals(eventId)) {
				lastPlaylistState = MusicApp.getMainActivity().isSlideMenuEnabled();
			}

			if (mainListeners != null && mainListeners.size() > 0) {
				for (PlayStateCallback callback : mainListeners) {
					callback.notifyStart(eventId);
				}
			}
		}

		@Override
		public void notifyEnd(String eventId) {
			// Ending "3" always disables the menu, whatever value was saved when it started.
			if ("3".equals(eventId)) {
				MusicApp.getMainActivity().setSlideMenuEnabled(false);
			}

			if (mainListeners != null && mainListeners.size() > 0) {
				for (PlayStateCallback callback : mainListeners) {
					callback.notifyEnd(eventId);
				}
			}
		}

		@Override
		public void notifyCancel(String eventId) {
			if (mainListeners != null && mainListeners.size() > 0) {
				for (PlayStateCallback callback : mainListeners) {
					callback.notifyCancel(eventId);
				}
			}
		}
	};
	private static PlayStateCallback statusDispatcher = new PlayStateCallback() {

		@Override
		public void notifyStart(String eventId) {
			if (statusListeners != null && statusListeners.size() > 0) {
				for (PlayStateCallback callback : statusListeners) {
					callback.notifyStart(eventId);
				}
			}
		}

		@Override
		public void notifyEnd(String eventId) {

			// Playing changes only when an event ends, never when it starts. "2" and "6" also
			// clear the panel and lock flags directly through the setters, so panel and lock
			// listeners are not notified of that.
			if("1".equals(eventId)){
				// play action
				playing = true;
				NfcHandler.enableNfc(true);
			}else if("2".equals(eventId) ||"6".equals(eventId)){
				// stop or pause action
				playing = false;
				PlaybackEventHub.setPanelVisible(false);
				PlaybackEventHub.setLocked(false);
				NfcHandler.enableNfc(false);
			}
			
			if (statusListeners != null && statusListeners.size() > 0) {
				for (PlayStateCallback callback : statusListeners) {
					callback.notifyEnd(eventId);
				}
			}

		}

		@Override
		public void notifyCancel(String eventId) {

			if (statusListeners != null && statusListeners.size() > 0) {
				for (PlayStateCallback callback : statusListeners) {
					callback.notifyCancel(eventId);
				}
			}

		}
	};

	/**
	 * panelVisible becomes true as soon as "20" starts but false only once "21" ends, so
	 * ViewPagerEx keeps scrolling blocked for the whole hide event.
	 */
	private static PlayStateCallback panelDispatcher = new PlayStateCallback() {

		@Override
		public void notifyStart(String eventId) {
			if ("20".equals(eventId)) {
				panelVisible = true;
			}

			if (panelListeners != null && panelListeners.size() > 0) {
				for (PlayStateCallback callback : panelListeners) {
					callback.notifyStart(eventId);
				}
			}

		}

		@Override
		public void notifyEnd(String eventId) {
			if ("21".equals(eventId)) {
				panelVisible = false;
			}

			if (panelListeners != null && panelListeners.size() > 0) {
				for (PlayStateCallback callback : panelListeners) {
					callback.notifyEnd(eventId);
				}
			}

		}

		@Override
		public void notifyCancel(String eventId) {
			if (panelListeners != null && panelListeners.size() > 0) {
				for (PlayStateCallback callback : panelListeners) {
					callback.notifyCancel(eventId);
				}
			}
		}

	};
	/**
	 * Same pattern as the panel: locked is set when "22" starts and cleared when "23" ends.
	 */
	private static PlayStateCallback lockDispatcher = new PlayStateCallback() {

		@Override
		public void notifyStart(String eventId) {
			if ("22".equals(eventId)) {
				locked = true;
			}

			if (lockListeners != null && lockListeners.size() > 0) {
				for (PlayStateCallback callback : lockListeners) {
					callback.notifyStart(eventId);
				}
			}
		}

		@Override
		public void notifyEnd(String eventId) {
			if ("23".equals(eventId)) {
				locked = false;
			}

			if (lockListeners != null && lockListeners.size() > 0) {
				for (PlayStateCallback callback : lockListeners) {
					callback.notifyEnd(eventId);
				}
			}
		}

		@Override
		public void notifyCancel(String eventId) {
			if (lockListeners != null && lockListeners.size() > 0) {
				for (PlayStateCallback callback : lockListeners) {
					callback.notifyCancel(eventId);
				}
			}
		}

	};
	/**
	 * notifyIfReady passes this to requestFinalize; it keeps no state of its own and only forwards
	 * to finalListeners.
	 */
	private static PlayStateCallback finalDispatcher = new PlayStateCallback() {
		@Override
		public void notifyStart(String eventId) {
			if (finalListeners != null && finalListeners.size() > 0) {
				for (PlayStateCallback callback : finalListeners) {
					callback.notifyStart(eventId);
				}
			}
		}

		@Override
		public void notifyEnd(String eventId) {
			if (finalListeners != null && finalListeners.size() > 0) {
				for (PlayStateCallback callback : finalListeners) {
					callback.notifyEnd(eventId);
				}
			}
		}

		@Override
		public void notifyCancel(String eventId) {
			if (finalListeners != null && finalListeners.size() > 0) {
				for (PlayStateCallback callback : finalListeners) {
					callback.notifyCancel(eventId);
				}
			}
		}
	};

	public static boolean isPlaying() {
		return playing;
	}

	public static boolean isPlaylistOff() {
		return playlistOff;
	}

	/**
	 * playlistOff is only read and written through these accessors; no dispatcher changes it.
	 */
	public static void setPlaylistOff(boolean playlistOff) {
		PlaybackEventHub.playlistOff = playlistOff;
	}

	public static PlayStateCallback getMainDispatcher() {
		return mainDispatcher;
	}

	/**
	 * Duplicates are allowed: a listener added twice is called twice, and remove drops one copy.
	 */
	public static void addMainListener(PlayStateCallback listener) {
		mainListeners.add(listener);
	}

	public static void removeMainListener(PlayStateCallback listener) {
		mainListeners.remove(listener);
	}

	public static void addStatusListener(PlayStateCallback listener) {
		statusListeners.add(listener);
	}

	public static void removeStatusListener(PlayStateCallback listener) {
		statusListeners.remove(listener);
	}

	public static PlayStateCallback getStatusDispatcher() {
		return statusDispatcher;
	}

	public static boolean isPanelVisible() {
		return panelVisible;
	}

	/**
	 * Direct setters bypass the dispatchers, so no listener hears of the change.
	 */
	public static void setPanelVisible(boolean panelVisible) {
		PlaybackEventHub.panelVisible = panelVisible;
	}

	public static void addPanelListener(PlayStateCallback listener) {
		panelListeners.add(listener);
	}

	public static void removePanelListener(PlayStateCallback listener) {
		panelListeners.remove(listener);
	}

	public static PlayStateCallback getPanelDispatcher() {
		return panelDispatcher;
	}

	public static boolean isLocked() {
		return locked;
	}

	public static void setLocked(boolean locked) {
		PlaybackEventHub.locked = locked;
	}

	public static void addLockListener(PlayStateCallback listener) {
		PlaybackEventHub.lockListeners.add(listener);
	}

	public static void removeLockListener(PlayStateCallback listener) {
		PlaybackEventHub.lockListeners.remove(listener);
	}

	public static PlayStateCallback getLockDispatcher() {
		return lockDispatcher;
	}
	
	public static void addFinalListener(PlayStateCallback listener) {
		PlaybackEventHub.finalListeners.add(listener);
	}

	public static void removeFinalListener(PlayStateCallback listener) {
		PlaybackEventHub.finalListeners.remove(listener);
	}
	
	/**
	 * The latch flags are guarded by the class lock, since all three methods that touch them are
	 * static synchronized.
	 */
	private static boolean firstReady = false;
	private static boolean secondReady = false;
	
	/**
	 * Repeated calls before the other side fires are ignored. Example: first, first, second queues
	 * one finalize; a later first then waits for a new second.
	 */
	public static synchronized void onFirstReady() {
		if (!firstReady) {
			firstReady = true;
			notifyIfReady();
		}
	}
	
	public static synchronized void onSecondReady() {
		if (!secondReady) {
			secondReady = true;
			notifyIfReady();
		}
	}
	
	// Once both sides are ready, send the final event and reset both flags
	private static synchronized void notifyIfReady() {
		// The flags are cleared after the request so the next pair of signals triggers a new final
		// event. Because requestFinalize skips the readiness check, this call always reaches
		// queueEvent.
		if (firstReady && secondReady) {
			LebarEventRequester.requestFinalize(finalDispatcher);
			secondReady = false;
			firstReady = false;
		}
	}
}
