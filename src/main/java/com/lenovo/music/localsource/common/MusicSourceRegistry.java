/*
 * Holds a lazily created single instance with a fixed list of music source types, LOCAL then
 * SYTEM, filled once in the constructor.
 */
package com.lenovo.music.localsource.common;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class MusicSourceRegistry {

	public static enum SourceType {
		SYTEM("SYTEM"), LOCAL("LOCAL");

		private String keyStr;

		private SourceType(String keyStr) {
			this.keyStr = keyStr;
		}
	}

	private List<SourceType> sources;

	private static volatile MusicSourceRegistry instance;

	private MusicSourceRegistry(Context context) {
		loadSources();
	}

	/**
	 * Double-checked locking: the volatile field lets the fast path skip the lock once an instance
	 * exists, and the second null check inside the lock keeps racing threads from building two.
	 */
	public static MusicSourceRegistry getInstance(Context context) {
		if (instance != null) {
			return instance;
		}

		synchronized (MusicSourceRegistry.class) {
			if (instance == null) {
				instance = new MusicSourceRegistry(context);
			}
		}
		return instance;
	}

	private void loadSources() {
		sources = new ArrayList<SourceType>();
		sources.add(SourceType.LOCAL);
		sources.add(SourceType.SYTEM);
	}

	public List<SourceType> getSources() {
		return sources;
	}

}
