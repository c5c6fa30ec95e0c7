package com.lenovo.pushservice.bd;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

/**
 * Keeps the push service's parts that register here (weakly) so that their state can be dumped
 * together for diagnosis.
 */
public class InvokeBdMonitor {
	private static InvokeBdMonitor instance;
	private final WeakHashMap<Object, Boolean> registered = new WeakHashMap<Object, Boolean>();

	private InvokeBdMonitor() {
	}

	public static synchronized InvokeBdMonitor getInstance(Context context) {
		if (instance == null) {
			instance = new InvokeBdMonitor();
		}
		return instance;
	}

	public synchronized void register(Object o) {
		if (o != null) {
			registered.put(o, Boolean.TRUE);
		}
	}

	/** One line per registered part: its class and its toString. */
	public synchronized String dump() {
		StringBuilder sb = new StringBuilder();
		List<Object> list = new ArrayList<Object>(registered.keySet());
		for (Object o : list) {
			sb.append(o.getClass().getSimpleName()).append(':').append(o).append('\n');
		}
		return sb.toString();
	}
}
