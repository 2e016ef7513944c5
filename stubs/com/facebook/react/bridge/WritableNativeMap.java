// Stand-in for React Native (host runtime, not run here): only the members this tree calls.
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/** A bridge map that holds its values in insertion order. */
public class WritableNativeMap implements WritableMap {
  private final LinkedHashMap<String, Object> mValues = new LinkedHashMap<>();

  @Override public boolean hasKey(String name) { return mValues.containsKey(name); }
  /**
   * A missing key reads as null here (isNull true, getType Null, getString null), whereas React
   * Native's native map throws NoSuchKeyException for it.
   */
  @Override public boolean isNull(String name) { return mValues.get(name) == null; }
  @Override public boolean getBoolean(String name) { return (Boolean) mValues.get(name); }
  @Override public double getDouble(String name) { return ((Number) mValues.get(name)).doubleValue(); }
  @Override public int getInt(String name) { return ((Number) mValues.get(name)).intValue(); }
  @Override public String getString(String name) { return (String) mValues.get(name); }
  @Override public ReadableArray getArray(String name) { return (ReadableArray) mValues.get(name); }
  @Override public ReadableMap getMap(String name) { return (ReadableMap) mValues.get(name); }
  @Override public ReadableType getType(String name) { return ReadableType.of(mValues.get(name)); }

  @Override
  public ReadableMapKeySetIterator keySetIterator() {
    final Iterator<String> keys = new ArrayList<>(mValues.keySet()).iterator();
    return new ReadableMapKeySetIterator() {
      @Override public boolean hasNextKey() { return keys.hasNext(); }
      @Override public String nextKey() { return keys.next(); }
    };
  }

  @Override
  public HashMap<String, Object> toHashMap() {
    HashMap<String, Object> result = new HashMap<>();
    for (Map.Entry<String, Object> entry : mValues.entrySet()) {
      Object value = entry.getValue();
      if (value instanceof ReadableMap) value = ((ReadableMap) value).toHashMap();
      if (value instanceof ReadableArray) value = ((ReadableArray) value).toArrayList();
      result.put(entry.getKey(), value);
    }
    return result;
  }

  @Override public void putNull(String key) { mValues.put(key, null); }
  @Override public void putBoolean(String key, boolean value) { mValues.put(key, value); }
  @Override public void putDouble(String key, double value) { mValues.put(key, value); }
  @Override public void putInt(String key, int value) { mValues.put(key, value); }
  @Override public void putString(String key, String value) { mValues.put(key, value); }
  @Override public void putArray(String key, ReadableArray value) { mValues.put(key, value); }
  @Override public void putMap(String key, ReadableMap value) { mValues.put(key, value); }

  @Override
  public void merge(ReadableMap source) {
    ReadableMapKeySetIterator keys = source.keySetIterator();
    while (keys.hasNextKey()) {
      String key = keys.nextKey();
      mValues.put(key, ((WritableNativeMap) source).mValues.get(key));
    }
  }

  @Override
  public String toString() {
    return new JSONObject(toHashMap()).toString();
  }
}
