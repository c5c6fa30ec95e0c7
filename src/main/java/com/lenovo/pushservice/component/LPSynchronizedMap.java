package com.lenovo.pushservice.component;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * HashMap whose reads and writes hold the map's lock, with copies for iterating.
 */
public class LPSynchronizedMap<K, V> extends HashMap<K, V> {
	@Override
	public synchronized V get(Object key) {
		return super.get(key);
	}

	@Override
	public synchronized V put(K key, V value) {
		return super.put(key, value);
	}

	@Override
	public synchronized V remove(Object key) {
		return super.remove(key);
	}

	@Override
	public synchronized void clear() {
		super.clear();
	}

	@Override
	public synchronized int size() {
		return super.size();
	}

	@Override
	public synchronized boolean isEmpty() {
		return super.isEmpty();
	}

	/** A copy that may be iterated while the map changes. */
	@Override
	public synchronized Map<K, V> clone() {
		return new HashMap<K, V>(this);
	}

	public synchronized Set<V> cloneValues() {
		return new HashSet<V>(values());
	}
}
