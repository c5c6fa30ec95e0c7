/*
 * Hash map that also links its entries into a circular doubly linked list through a sentinel
 * header, oldest first, and iteration, containsValue and eldest walk that list. The insert,
 * createEntry, unlink and recordAccess hooks of BaseHashMap keep the list in step with the shared
 * table and entryForNullKey. With accessOrder true, get and recordAccess move an entry to the
 * tail. Before each insert the head is offered to removeEldestEntry for eviction.
 */
package com.baidu.collect;

import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;

public class LruHashMap<K, V> extends BaseHashMap<K, V> {

    private static final long serialVersionUID = 3801124242820219131L;

    /**
     * header.after is the eldest entry and header.before the newest; both point back at header
     * when the map is empty.
     */
    transient LruEntry<K, V> header;

    /**
     * 如果为true应该记录访问顺序，否则应该记录插入顺序
     */
    private final boolean accessOrder;

    public LruHashMap(int capacity, float factor) {
        this(capacity, factor, false);
    }

    /**
     * header must exist before any entry is linked, since every insert path dereferences it.
     */
    public LruHashMap(int capacity, float factor, boolean accessOrder) {
        super(capacity, factor);
        initHeader();
        this.accessOrder = accessOrder;
    }

    public LruHashMap(int capacity) {
        this(capacity, (float) 0.75);
    }

    public LruHashMap() {
        initHeader();
        accessOrder = false;
    }

    public LruHashMap(Map<? extends K, ? extends V> map) {
        this(BaseHashMap.capacityForSize(map.size()));
        putAllForCreate(map);
    }

    @Override
    void initHeader() {
        header = new LruEntry<K, V>();
    }

    /**
     * Under access order this is the least recently used entry; null when the list holds only the
     * header.
     */
    public Map.Entry<K, V> eldest() {
        LruEntry<K, V> eldest = header.after;
        return eldest != header ? eldest : null;
    }

    /**
     * Eviction runs before the new entry exists, so the new entry is never the one removed, and a
     * subclass returning size() > 2 lets the map reach three entries. table[index] is read after
     * eviction, so the new entry's chain reflects any removal from that bucket.
     */
    @Override
    void insert(K key, V value, int hash, int index) {
        LruEntry<K, V> header = this.header;

        LruEntry<K, V> eldest = header.after;
        if (eldest != header) {
            if (removeEldestEntry(eldest)) {
                remove(eldest.key);
            }
        }

        // 创建一个新的Entry,并且添加到尾部
        LruEntry<K, V> oldTail = header.before;
        LruEntry<K, V> created = new LruEntry<K, V>(key, value, hash, table[index], header, oldTail);
        Entry<K, V>[] table = this.table;
        // On an empty list oldTail is header itself, so this also sets header.after and the new
        // entry is the eldest too.
        header.before = oldTail.after = created;
        table[index] = created;
    }

    @Override
    void insertNullKey(V value) {
        LruEntry<K, V> header = this.header;

        LruEntry<K, V> eldest = header.after;
        if (eldest != header) {
            if (removeEldestEntry(eldest)) {
                remove(eldest.key);
            }
        }

        // Create new entry, link it on to list, and store it as the null-key entry
        LruEntry<K, V> oldTail = header.before;
        LruEntry<K, V> created = new LruEntry<K, V>(null, value, 0, null, header, oldTail);
        header.before = oldTail.after = created;
        entryForNullKey = created;
    }

    /**
     * Appends at the tail like insert but skips the eviction check; the caller places the returned
     * entry in the table.
     */
    @Override
    Entry<K, V> createEntry(K key, V value, int hash, Entry<K, V> next) {
        LruEntry<K, V> header = this.header;

        LruEntry<K, V> oldTail = header.before;
        LruEntry<K, V> created = new LruEntry<K, V>(key, value, hash, next, header, oldTail);
        header.before = oldTail.after = created;
        return created;
    }

    /**
     * A hit under access order moves the entry to the tail; null is returned alike for an absent
     * key and for a key mapped to null.
     */
    @Override
    public V get(Object key) {
        V result = null;

        if (key != null) {
            // 对hashCode做二次散列
            int hash = key.hashCode();
            // This spreading must match the hash stored at insertion, since it picks the bucket
            // and is compared with e.hash.
            hash ^= (hash >>> 20) ^ (hash >>> 12);
            hash ^= (hash >>> 7) ^ (hash >>> 4);
            Entry<K, V>[] tab = this.table;
            // The mask assumes a power-of-two table length: length 16 and spread hash 0x25 give
            // bucket 5.
            Entry<K, V> bucket = tab[hash & (tab.length - 1)];
            for (Entry<K, V> e = bucket; e != null; e = e.next) {
                K eKey = e.key;
                if (eKey == key || (e.hash == hash && key.equals(eKey))) {
                    if (accessOrder) {
                        moveToTail((LruEntry<K, V>) e);
                    }

                    return e.value;
                }
            }
            return result;
        }

        Entry<K, V> e = entryForNullKey;
        if (e != null) {
            result = e.value;
            if (accessOrder) {
                moveToTail((LruEntry<K, V>) e);
            }
        }
        return result;
    }

    /**
     * Bumps modCount, so under access order even a successful get during iteration makes the
     * iterator throw ConcurrentModificationException.
     */
    private void moveToTail(LruEntry<K, V> e) {
        e.before.after = e.after;
        e.after.before = e.before;

        LruEntry<K, V> header = this.header;
        LruEntry<K, V> hbefore = header.before;
        e.after = header;
        e.before = hbefore;
        header.before = e;
        hbefore.after = e;
        modCount++;
    }

    @Override
    void recordAccess(Entry<K, V> m) {
        if (accessOrder) {
            moveToTail((LruEntry<K, V>) m);
        }
    }

    /**
     * Removing the entry from the table is left to the caller; the links are nulled, so a second
     * call on the same entry throws NullPointerException.
     */
    @Override
    void unlink(Entry<K, V> m) {
        LruEntry<K, V> e = (LruEntry<K, V>) m;
        e.before.after = e.after;
        e.after.before = e.before;

        e.before = null;
        e.after = null;
    }

    /**
     * Linear scan over the list, which also holds the null-key entry.
     */
    @Override
    public boolean containsValue(Object value) {
        if (value == null) {
            LruEntry<K, V> header = this.header;
            for (LruEntry<K, V> e = header.after; e != header; e = e.after) {
                if (e.value == null) {
                    return true;
                }
            }
        } else {
            LruEntry<K, V> header = this.header;
            for (LruEntry<K, V> e = header.after; e != header; e = e.after) {
                if (value.equals(e.value)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Saves each successor before clearing links, then self-links the header so the list reads as
     * empty.
     */
    @Override
    public void clear() {
        super.clear();

        LruEntry<K, V> header = this.header;
        for (LruEntry<K, V> e = header.after; e != header;) {
            LruEntry<K, V> nxt = e.after;
            e.before = e.after = null;
            e = nxt;
        }
        header.before = header.after = header;
    }

    /**
     * Snapshots the eldest entry and modCount at creation; nextEntry and remove fail fast on
     * outside changes, while hasNext does not check.
     */
    private abstract class LruIterator<T> implements Iterator<T> {
        LruEntry<K, V> nextNode = header.after;

        LruEntry<K, V> lastReturned = null;

        int expectedModCount = modCount;

        public final boolean hasNext() {
            return nextNode != header;
        }

        final LruEntry<K, V> nextEntry() {
            if (modCount != expectedModCount) {
                throw new ConcurrentModificationException();
            }
            LruEntry<K, V> e = nextNode;
            if (e == header) {
                throw new NoSuchElementException();
            }

            nextNode = e.after;
            return lastReturned = e;
        }

        /**
         * Removes through the map, then resyncs expectedModCount; nextNode is already past
         * lastReturned, so traversal continues.
         */
        public final void remove() {
            if (modCount != expectedModCount) {
                throw new ConcurrentModificationException();
            }
            if (lastReturned == null) {
                throw new IllegalStateException();
            }
            LruHashMap.this.remove(lastReturned.key);
            lastReturned = null;
            expectedModCount = modCount;
        }
    }

    private final class KeyIterator extends LruIterator<K> {
        public final K next() {
            return nextEntry().key;
        }
    }

    private final class ValueIterator extends LruIterator<V> {
        public final V next() {
            return nextEntry().value;
        }
    }

    private final class EntryIterator extends LruIterator<Map.Entry<K, V>> {

        @Override
        public Map.Entry<K, V> next() {
            return nextEntry();
        }
    }

    @Override
    Iterator<K> keyIterator() {
        return new KeyIterator();
    }

    @Override
    Iterator<V> valueIterator() {
        return new ValueIterator();
    }

    @Override
    Iterator<Map.Entry<K, V>> entryIterator() {
        return new EntryIterator();
    }

    static class LruEntry<K, V> extends BaseHashMap.Entry<K, V> {
        LruEntry<K, V> before, after;

        /**
         * nxt becomes after and prv becomes before; next is the bucket chain link.
         */
        LruEntry(K key, V value, int hash, Entry<K, V> next, LruEntry<K, V> nxt, LruEntry<K, V> prv) {
            super(key, value, hash, next);
            after = nxt;
            before = prv;
        }

        LruEntry() {
            super(null, null, 0, null);
            before = after = this;
        }
    }

    /**
     * Returning true removes the eldest entry before an insert; this default never evicts.
     */
    protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        return false;
    }
}
