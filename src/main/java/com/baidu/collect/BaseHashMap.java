/*
 * Maps keys to values through an array of singly linked buckets, with the null key kept in its own
 * slot outside the array. Lookups, inserts and removes of a non-null key spread its hashCode with
 * secondaryHash and mask it by the table length to pick a bucket, and put doubles the table once
 * the count passes the threshold. Structural changes bump modCount, which the iterators check so
 * they fail fast. The package-private hooks are no-ops or plain chain operations here, and
 * serialization writes pairs in iterator order and rebuilds through putAllForCreate.
 */
package com.baidu.collect;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.AbstractCollection;
import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * Chained hash map whose table length is a power of two. Subclasses (LruHashMap) hook into how
 * entries are created, inserted, touched and unlinked, and supply their own iteration order.
 */
public class BaseHashMap<K, V> extends AbstractMap<K, V> implements Cloneable, Serializable {

    private static final long serialVersionUID = 362498820763181265L;

    /**
     * Smallest table length; the constructors and roundUp never go below it, so a requested
     * capacity of 0 still gets 4 buckets.
     */
    private static final int MINIMUM_CAPACITY = 4;

    /**
     * Largest table length, 2^30; roundUp stops there and doubleCapacity leaves a table of this
     * size alone.
     */
    private static final int MAXIMUM_CAPACITY = 1 << 30;

    /**
     * Its length is always a power of two, so hash & (length - 1) is a valid bucket index.
     */
    transient Entry<K, V>[] table;

    transient Entry<K, V> entryForNullKey;

    transient int size;

    /**
     * Bumped on each added or removed key and on a non-empty clear, not when put overwrites a
     * value; iterators compare against it.
     */
    transient int modCount;

    /**
     * Table length times loadFactor, reset by makeTable on every new table.
     */
    private transient int threshold;

    private final float loadFactor;

    public BaseHashMap() {
        this(MINIMUM_CAPACITY, 0.75f);
    }

    public BaseHashMap(int capacity) {
        this(capacity, 0.75f);
    }

    public BaseHashMap(int capacity, float loadFactor) {
        // NaN fails every comparison, so it needs its own check to be rejected.
        if (capacity < 0 || loadFactor <= 0 || Float.isNaN(loadFactor)) {
            throw new IllegalArgumentException("capacity " + capacity + ", load factor " + loadFactor);
        }
        this.loadFactor = loadFactor;
        // Example: capacity 10 rounds up to a table of 16 with threshold 12 at load factor 0.75.
        makeTable(roundUp(Math.max(capacity, MINIMUM_CAPACITY)));
    }

    /** A capacity that holds size entries without growing. */
    static int capacityForSize(int size) {
        int result = (size >> 1) + size; // 3/2 of size
        // Any bit at 2^30 or above, including the sign bit after overflow, caps the result;
        // example: size 8 gives 12, which readObject rounds up to 16.
        return (result & ~(MAXIMUM_CAPACITY - 1)) == 0 ? result : MAXIMUM_CAPACITY;
    }

    private static int roundUp(int i) {
        int n = MINIMUM_CAPACITY;
        // Doubles from 4 until reaching i; example: i = 5 gives 8, and i = 16 gives 16.
        while (n < i && n < MAXIMUM_CAPACITY) {
            n <<= 1;
        }
        return n;
    }

    static int secondaryHash(Object key) {
        int hash = key.hashCode();
        // Folds high bits into the low ones, since only the low bits survive the mask; keys whose
        // hashCodes differ only in high bits would otherwise share a bucket.
        hash ^= (hash >>> 20) ^ (hash >>> 12);
        hash ^= (hash >>> 7) ^ (hash >>> 4);
        return hash;
    }

    @SuppressWarnings("unchecked")
    private Entry<K, V>[] makeTable(int capacity) {
        Entry<K, V>[] t = (Entry<K, V>[]) new Entry[capacity];
        table = t;
        threshold = (int) (capacity * loadFactor);
        return t;
    }

    // ------------------------------------------------------------------ hooks

    /** Sets up a subclass's own bookkeeping; called by the subclass's constructors. */
    void initHeader() {
    }

    /** Adds a new entry for key to bucket index. */
    void insert(K key, V value, int hash, int index) {
        table[index] = new Entry<K, V>(key, value, hash, table[index]);
    }

    void insertNullKey(V value) {
        entryForNullKey = new Entry<K, V>(null, value, 0, null);
    }

    /** The entry of a copied mapping (no eviction). */
    Entry<K, V> createEntry(K key, V value, int hash, Entry<K, V> next) {
        return new Entry<K, V>(key, value, hash, next);
    }

    /** An existing entry was written. */
    void recordAccess(Entry<K, V> e) {
    }

    /** An entry was removed. */
    void unlink(Entry<K, V> e) {
    }

    Iterator<K> keyIterator() {
        return new BaseIterator<K>() {
            public K next() {
                return nextEntry().key;
            }
        };
    }

    Iterator<V> valueIterator() {
        return new BaseIterator<V>() {
            public V next() {
                return nextEntry().value;
            }
        };
    }

    Iterator<Map.Entry<K, V>> entryIterator() {
        return new BaseIterator<Map.Entry<K, V>>() {
            public Map.Entry<K, V> next() {
                return nextEntry();
            }
        };
    }

    // ------------------------------------------------------------------ map

    /** Copies map in without the eviction an insert may do. */
    void putAllForCreate(Map<? extends K, ? extends V> map) {
        // Unlike put, this goes through createEntry instead of insert, skips recordAccess and
        // never bumps modCount, so a subclass is filled without its insert or access hooks
        // running.
        for (Map.Entry<? extends K, ? extends V> e : map.entrySet()) {
            K key = e.getKey();
            V value = e.getValue();
            if (key == null) {
                Entry<K, V> existing = entryForNullKey;
                if (existing != null) {
                    existing.value = value;
                } else {
                    entryForNullKey = createEntry(null, value, 0, null);
                    size++;
                }
                continue;
            }
            int hash = secondaryHash(key);
            int index = hash & (table.length - 1);
            Entry<K, V> found = null;
            for (Entry<K, V> x = table[index]; x != null; x = x.next) {
                if (x.hash == hash && key.equals(x.key)) {
                    found = x;
                    break;
                }
            }
            if (found != null) {
                found.value = value;
            } else {
                // Post-increment compares the old size, the same rule as put.
                if (size++ > threshold) {
                    doubleCapacity();
                    // The bucket index must be recomputed because the table length changed.
                    index = hash & (table.length - 1);
                }
                table[index] = createEntry(key, value, hash, table[index]);
            }
        }
    }

    @Override
    public int size() {
        return size;
    }

    @Override
    public boolean isEmpty() {
        return size == 0;
    }

    @Override
    public V get(Object key) {
        // Null both when the key is absent and when it maps to null; containsKey tells these
        // apart.
        Entry<K, V> e = getEntry(key);
        return e == null ? null : e.value;
    }

    @Override
    public boolean containsKey(Object key) {
        return getEntry(key) != null;
    }

    private Entry<K, V> getEntry(Object key) {
        if (key == null) {
            return entryForNullKey;
        }
        int hash = secondaryHash(key);
        Entry<K, V>[] tab = table;
        for (Entry<K, V> e = tab[hash & (tab.length - 1)]; e != null; e = e.next) {
            K eKey = e.key;
            // Reference equality is tried first so an identical key needs no equals call.
            if (eKey == key || (e.hash == hash && key.equals(eKey))) {
                return e;
            }
        }
        return null;
    }

    @Override
    public boolean containsValue(Object value) {
        // Visits every entry through the iterator hook, so cost grows with size.
        for (Iterator<V> it = valueIterator(); it.hasNext();) {
            if (ObjectUtil.equal(value, it.next())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public V put(K key, V value) {
        if (key == null) {
            Entry<K, V> e = entryForNullKey;
            if (e != null) {
                // Overwriting a value is not structural: recordAccess is told, but modCount stays
                // the same.
                recordAccess(e);
                V old = e.value;
                e.value = value;
                return old;
            }
            modCount++;
            size++;
            insertNullKey(value);
            return null;
        }
        int hash = secondaryHash(key);
        Entry<K, V>[] tab = table;
        int index = hash & (tab.length - 1);
        for (Entry<K, V> e = tab[index]; e != null; e = e.next) {
            if (e.hash == hash && key.equals(e.key)) {
                recordAccess(e);
                V old = e.value;
                e.value = value;
                return old;
            }
        }
        modCount++;
        // Checked against the old size: with 16 buckets and threshold 12, the 13th key still fits
        // and the 14th (old size 13) triggers doubling.
        if (size++ > threshold) {
            tab = doubleCapacity();
            index = hash & (tab.length - 1);
        }
        // Runs after any doubling so index refers to the current table.
        insert(key, value, hash, index);
        return null;
    }

    private Entry<K, V>[] doubleCapacity() {
        Entry<K, V>[] old = table;
        // At the cap the table stops growing and chains simply lengthen.
        if (old.length >= MAXIMUM_CAPACITY) {
            return old;
        }
        // makeTable installs the new array and threshold before entries are moved, so table
        // already points at it.
        Entry<K, V>[] t = makeTable(old.length * 2);
        for (Entry<K, V> head : old) {
            for (Entry<K, V> e = head; e != null;) {
                Entry<K, V> next = e.next;
                // The stored hash avoids calling hashCode again; since the length doubled, each
                // entry lands at its old index or at old index plus the old length.
                int index = e.hash & (t.length - 1);
                e.next = t[index];
                t[index] = e;
                e = next;
            }
        }
        return t;
    }

    @Override
    public V remove(Object key) {
        if (key == null) {
            Entry<K, V> e = entryForNullKey;
            if (e == null) {
                return null;
            }
            // The field is cleared before unlink, so the hook sees the entry already detached.
            entryForNullKey = null;
            modCount++;
            size--;
            unlink(e);
            return e.value;
        }
        int hash = secondaryHash(key);
        Entry<K, V>[] tab = table;
        int index = hash & (tab.length - 1);
        // prev trails e so the match can be spliced out of a singly linked chain.
        for (Entry<K, V> e = tab[index], prev = null; e != null; prev = e, e = e.next) {
            if (e.hash == hash && key.equals(e.key)) {
                if (prev == null) {
                    tab[index] = e.next;
                } else {
                    prev.next = e.next;
                }
                modCount++;
                size--;
                // Called after the entry is out of its bucket and size and modCount are updated.
                unlink(e);
                return e.value;
            }
        }
        return null;
    }

    @Override
    public void clear() {
        // An empty map leaves modCount alone; entries are dropped without calling unlink for each.
        if (size != 0) {
            java.util.Arrays.fill(table, null);
            entryForNullKey = null;
            modCount++;
            size = 0;
        }
    }

    @Override
    public Set<K> keySet() {
        // Each call returns a fresh view backed by this map; its size and removals go straight to
        // the map's fields.
        return new AbstractSet<K>() {
            public Iterator<K> iterator() {
                return keyIterator();
            }

            public int size() {
                return size;
            }

            public boolean contains(Object o) {
                return containsKey(o);
            }

            public boolean remove(Object o) {
                // remove returns the old value, which may be null for a present key, so the change
                // in size decides the result.
                int before = size;
                BaseHashMap.this.remove(o);
                return size != before;
            }

            public void clear() {
                BaseHashMap.this.clear();
            }
        };
    }

    @Override
    public Collection<V> values() {
        return new AbstractCollection<V>() {
            public Iterator<V> iterator() {
                return valueIterator();
            }

            public int size() {
                return size;
            }

            public void clear() {
                BaseHashMap.this.clear();
            }
        };
    }

    @Override
    public Set<Map.Entry<K, V>> entrySet() {
        return new AbstractSet<Map.Entry<K, V>>() {
            public Iterator<Map.Entry<K, V>> iterator() {
                return entryIterator();
            }

            public int size() {
                return size;
            }

            public void clear() {
                BaseHashMap.this.clear();
            }
        };
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        // The default part holds only loadFactor, since the other instance fields are transient;
        // then the count and each key and value follow in entryIterator order.
        out.defaultWriteObject();
        out.writeInt(size);
        for (Iterator<Map.Entry<K, V>> it = entryIterator(); it.hasNext();) {
            Map.Entry<K, V> e = it.next();
            out.writeObject(e.getKey());
            out.writeObject(e.getValue());
        }
    }

    @SuppressWarnings("unchecked")
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        int n = in.readInt();
        // Transient fields come back empty, so the table is rebuilt big enough for n entries and
        // the subclass set-up runs before any entry is added.
        makeTable(roundUp(capacityForSize(n)));
        initHeader();
        // LinkedHashMap keeps the read order for putAllForCreate; a key read twice keeps only its
        // last value.
        Map<K, V> read = new LinkedHashMap<K, V>();
        for (int i = 0; i < n; i++) {
            K key = (K) in.readObject();
            V value = (V) in.readObject();
            read.put(key, value);
        }
        putAllForCreate(read);
    }

    /** Walks the null key first, then the buckets in table order. */
    private abstract class BaseIterator<T> implements Iterator<T> {
        int nextIndex;
        /**
         * Field initializers run before the constructor body: iteration starts at the null-key
         * entry and snapshots modCount.
         */
        Entry<K, V> nextEntry = entryForNullKey;
        Entry<K, V> lastReturned;
        int expectedModCount = modCount;

        BaseIterator() {
            if (nextEntry == null) {
                advance();
            }
        }

        private void advance() {
            Entry<K, V>[] tab = table;
            while (nextEntry == null && nextIndex < tab.length) {
                nextEntry = tab[nextIndex++];
            }
        }

        public boolean hasNext() {
            return nextEntry != null;
        }

        Entry<K, V> nextEntry() {
            if (modCount != expectedModCount) {
                throw new ConcurrentModificationException();
            }
            if (nextEntry == null) {
                throw new NoSuchElementException();
            }
            Entry<K, V> e = nextEntry;
            // Follows the chain; advance moves to the next non-empty bucket only when the chain
            // has ended.
            nextEntry = e.next;
            advance();
            return lastReturned = e;
        }

        public void remove() {
            if (lastReturned == null) {
                throw new IllegalStateException();
            }
            if (modCount != expectedModCount) {
                throw new ConcurrentModificationException();
            }
            // Removes through the map, then resyncs expectedModCount so this iterator continues
            // while other open iterators fail; nextEntry already points past the removed entry.
            BaseHashMap.this.remove(lastReturned.key);
            lastReturned = null;
            expectedModCount = modCount;
        }
    }

    static class Entry<K, V> implements Map.Entry<K, V> {
        final K key;
        V value;
        /**
         * Holds secondaryHash of the key, or 0 for the null key, so resizing and lookups need not
         * rehash.
         */
        final int hash;
        Entry<K, V> next;

        Entry(K key, V value, int hash, Entry<K, V> next) {
            this.key = key;
            this.value = value;
            this.hash = hash;
            this.next = next;
        }

        public final K getKey() {
            return key;
        }

        public final V getValue() {
            return value;
        }

        public final V setValue(V value) {
            V old = this.value;
            this.value = value;
            return old;
        }

        /**
         * Equality and hashCode follow the Map.Entry contract: key and value only, ignoring the
         * stored hash and the chain.
         */
        @Override
        public final boolean equals(Object o) {
            if (!(o instanceof Map.Entry)) {
                return false;
            }
            Map.Entry<?, ?> e = (Map.Entry<?, ?>) o;
            return ObjectUtil.equal(e.getKey(), key) && ObjectUtil.equal(e.getValue(), value);
        }

        @Override
        public final int hashCode() {
            return (key == null ? 0 : key.hashCode()) ^ (value == null ? 0 : value.hashCode());
        }

        @Override
        public final String toString() {
            return key + "=" + value;
        }
    }
}
