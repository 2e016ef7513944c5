// Stand-in for React Native (host runtime, not run here): only the members this tree calls.
package com.facebook.react.common;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder {
  /** A map of the given key/value pairs, in order: of(k1, v1, k2, v2, ...). */
  @SuppressWarnings("unchecked")
  private static <K, V> Map<K, V> pairs(Object... keysAndValues) {
    Map<K, V> map = new HashMap<>();
    for (int i = 0; i < keysAndValues.length; i += 2) {
      map.put((K) keysAndValues[i], (V) keysAndValues[i + 1]);
    }
    return map;
  }

  public static <K, V> Map<K, V> of() { return pairs(); }
  public static <K, V> Map<K, V> of(K k1, V v1) { return pairs(k1, v1); }
  public static <K, V> Map<K, V> of(K k1, V v1, K k2, V v2) { return pairs(k1, v1, k2, v2); }
  public static <K, V> Map<K, V> of(K k1, V v1, K k2, V v2, K k3, V v3) { return pairs(k1, v1, k2, v2, k3, v3); }
  public static <K, V> Map<K, V> of(K k1, V v1, K k2, V v2, K k3, V v3, K k4, V v4) {
    return pairs(k1, v1, k2, v2, k3, v3, k4, v4);
  }
  public static <K, V> Map<K, V> of(K k1, V v1, K k2, V v2, K k3, V v3, K k4, V v4, K k5, V v5) {
    return pairs(k1, v1, k2, v2, k3, v3, k4, v4, k5, v5);
  }
  public static <K, V> Map<K, V> of(K k1, V v1, K k2, V v2, K k3, V v3, K k4, V v4, K k5, V v5, K k6, V v6) {
    return pairs(k1, v1, k2, v2, k3, v3, k4, v4, k5, v5, k6, v6);
  }
  public static <K, V> Map<K, V> of(K k1, V v1, K k2, V v2, K k3, V v3, K k4, V v4, K k5, V v5, K k6, V v6,
      K k7, V v7) {
    return pairs(k1, v1, k2, v2, k3, v3, k4, v4, k5, v5, k6, v6, k7, v7);
  }
}
