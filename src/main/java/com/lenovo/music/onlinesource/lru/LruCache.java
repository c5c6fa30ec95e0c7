/*
 * Keeps key-value pairs in a LinkedHashMap ordered by access and counts hits, misses and puts;
 * subclasses supply releaseValue and may override createValue. Before each insert, put compares
 * the current size with maxSize to decide whether the least recently used entry should go.
 * EvictableMap applies that decision when LinkedHashMap asks after an insertion.
 */
package com.lenovo.music.onlinesource.lru;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class LruCache<K, V> {
	private int maxSize = 60;
	private int minSize = 10;
	private final EvictableMap<K, V> map;

	private int hitCount;
	private int missCount;
	private int putCount;

	public LruCache(int maxSize, int minSize) {
		// maxSize must be positive and minSize below it: (60, 10) is accepted, while (10, 10)
		// throws.
		if (maxSize <= 0 || minSize >= maxSize) {
			throw new IllegalArgumentException("maxSize <= 0 || minSize >= maxSize");
		}
		this.maxSize = maxSize;
		this.minSize = minSize;
		// accessOrder true moves each read or written entry to the tail, so the eldest entry is
		// the least recently used.
		this.map = new EvictableMap<K, V>(0, 0.75f, true);
	}

	protected void entryRemoved(boolean evicted, K key, V oldValue, V newValue) {
		synchronized (this) {
			releaseValue(oldValue);
		}
	}

	public abstract void releaseValue(V value);

	protected V createValue(K key) {
		return null;
	}

	public final V get(K key) {
		if (key == null) {
			throw new NullPointerException("key == null");
		}

		V mapValue;
		synchronized (this) {
			mapValue = map.get(key);
			if (mapValue != null) {
				hitCount++;
				return mapValue;
			}
			missCount++;
		}

		// On a miss, createValue runs after the lock is released; a created value is returned but
		// not put into the map.
		V createdValue = createValue(key);
		if (createdValue == null) {
			return null;
		}

		return createdValue;
	}

	public final V put(K key, V value) {
		if (key == null || value == null) {
			throw new NullPointerException("key == null || value == null");
		}
		Log.i("makun", "----------------------put map.size =" + map.size() + "----------Maxsize :" + maxSize);
		// once the map has grown past maxSize, each further put drops the eldest entry
		if (map.size() > maxSize) {
			Log.i("makun", "----------------------put mark Remove eldest flag = true");
			// With maxSize 60, puts made while the size is 60 or less only grow the map, so it
			// reaches 61. From then on, each put of a new key makes it 62 and the eldest is
			// dropped back to 61.
			map.setRemoveEldest(true);
		} else {
			Log.i("makun", "----------------------put mark Remove eldest flag = false");
			map.setRemoveEldest(false);
		}
		V previous;
		synchronized (this) {
			putCount++;
			previous = map.put(key, value);
		}

		Log.i("makun", "----------------------put map.size =" + map.size() + "----------Maxsize :" + maxSize);
		return previous;
	}

	public final V remove(K key) {
		if (key == null) {
			throw new NullPointerException("key == null");
		}

		V previous;
		synchronized (this) {
			previous = map.remove(key);
		}
		if (previous != null) {
			// remove is the path that hands a dropped value to entryRemoved, and so to
			// releaseValue; it runs after the map lock is released, and entryRemoved takes the
			// lock again.
			entryRemoved(false, key, previous, null);
		}

		return previous;
	}

	@Override
	public final synchronized String toString() {
		int accesses = hitCount + missCount;
		// Integer percentage: 3 hits and 1 miss give 75, and no accesses give 0 instead of
		// dividing by zero.
		int hitPercent = accesses != 0 ? (100 * hitCount / accesses) : 0;
		return String.format("LruCache2[maxSize=%d,hits=%d,misses=%d,hitRate=%d%%]", maxSize, hitCount, missCount, hitPercent);
	}

	private final class EvictableMap<K, V> extends LinkedHashMap<K, V> {
		private boolean removeEldest = false;

		public EvictableMap(int initialCapacity, float loadFactor, boolean accessOrder) {
			super(initialCapacity, loadFactor, accessOrder);
		}

		@Override
		protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
			return removeEldest;
		}

		public void setRemoveEldest(boolean flag) {
			removeEldest = flag;
		}
	}

}
