// Stand-in for the SafeDK monitor: Hashtable calls pass straight through.
package com.safedk.android.internal.special;

import java.util.Hashtable;

public class SpecialsBridge {
    public static <K, V> V hashtablePut(Hashtable<K, V> table, K key, V value) {
        return table.put(key, value);
    }

    public static <K, V> V hashtableGet(Hashtable<K, V> table, Object key) {
        return table.get(key);
    }

    public static <K, V> V hashtableRemove(Hashtable<K, V> table, Object key) {
        return table.remove(key);
    }
}
