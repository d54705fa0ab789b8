package unnamed;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * List-backed cache in insertion order with linear lookups. The oldest entries are evicted first.
 */
class BoundedCache<K, V> {


    private class Entry<K, V> {
        private K key;
        private V value;
    }

    private final ArrayList<Entry<K, V>> entries = new ArrayList<>();

    private int maxSize;

    BoundedCache(int size) {
        // A non-positive size falls back to a capacity of 20, so the capacity is never below 1.
        this.maxSize = (size) <= 0 ? 20 : (size);
    }

    /**
     * Returns the value of the entry for the (non {@code null}) key.
     */
    synchronized V get(K key) {
        // A null key, a missing key and a stored null value all return null.
        if (null == key) {
            return null;
        }
        if (entries.size() == 0) {
            return null;
        }
        for (Entry<K, V> entry : entries) {
            if (null == entry) {
                continue;
            }
            if (key.equals(entry.key)) {
                return entry.value;
            }
        }
        return null;
    }

    /**
     * Associates the (non {@code null}) value with the (non {@code null}) key in the map.
     * The oldest entries are evicted when the map is full.
     *
     * @return the value now mapped to the key.
     */
    synchronized V put(K key, V value) {
        if (null == key) {
            return null;
        }
        // Removing the key first moves a re-put key to the newest slot and stops it counting
        // twice.
        remove(key);

        // Drops from the front (the oldest) until there is room for one more entry.
        while (entries.size() != 0 && entries.size() >= maxSize) {
            entries.remove(0);
        }

        Entry<K, V> entry = new Entry<>();
        entry.value = value;
        entry.key = key;
        entries.add(entry);
        return entry.value;
    }


    /**
     * Removes the value of the (non {@code null}) key from the map.
     *
     * @return the value of the removed key.
     */
    private synchronized V remove(K key) {
        if (null == key) {
            return null;
        }
        Entry<K, V> result = null;
        Iterator<Entry<K, V>> iterator = entries.iterator();
        while (iterator.hasNext()) {
            Entry<K, V> entry = iterator.next();
            if (null == entry) {
                continue;
            }
            if (key.equals(entry.key)) {
                result = entry;
                // Removing through the list and not the iterator only works because the loop
                // breaks right after.
                entries.remove(entry);
                break;
            }
        }
        return null != result ? result.value : null;
    }
}
