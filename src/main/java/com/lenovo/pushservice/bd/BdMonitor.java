package com.lenovo.pushservice.bd;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

/**
 * Keeps the push service's parts that register here (weakly) so that their state can be dumped
 * together for diagnosis. LogBdMonitor and InvokeBdMonitor are its two instances.
 */
public class BdMonitor {
	private final WeakHashMap<Object, Boolean> registered = new WeakHashMap<Object, Boolean>();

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
