// Stand-in for React Native (host runtime, not run here): only the members this tree calls.
package com.facebook.react.bridge;

import java.util.ArrayList;

import org.json.JSONArray;

/** A bridge array that holds its values. */
public class WritableNativeArray implements WritableArray {
  private final ArrayList<Object> mValues = new ArrayList<>();

  @Override public int size() { return mValues.size(); }
  @Override public boolean isNull(int index) { return mValues.get(index) == null; }
  @Override public boolean getBoolean(int index) { return (Boolean) mValues.get(index); }
  @Override public double getDouble(int index) { return ((Number) mValues.get(index)).doubleValue(); }
  @Override public int getInt(int index) { return ((Number) mValues.get(index)).intValue(); }
  @Override public String getString(int index) { return (String) mValues.get(index); }
  @Override public ReadableArray getArray(int index) { return (ReadableArray) mValues.get(index); }
  @Override public ReadableMap getMap(int index) { return (ReadableMap) mValues.get(index); }
  @Override public ReadableType getType(int index) { return ReadableType.of(mValues.get(index)); }

  @Override
  public ArrayList<Object> toArrayList() {
    ArrayList<Object> result = new ArrayList<>();
    for (Object value : mValues) {
      if (value instanceof ReadableMap) value = ((ReadableMap) value).toHashMap();
      if (value instanceof ReadableArray) value = ((ReadableArray) value).toArrayList();
      result.add(value);
    }
    return result;
  }

  @Override public void pushNull() { mValues.add(null); }
  @Override public void pushBoolean(boolean value) { mValues.add(value); }
  @Override public void pushDouble(double value) { mValues.add(value); }
  @Override public void pushInt(int value) { mValues.add(value); }
  @Override public void pushString(String value) { mValues.add(value); }
  /**
   * Any ReadableArray or ReadableMap is stored by reference here, while React Native's pushArray
   * and pushMap accept only its native types and assert on any other.
   */
  @Override public void pushArray(ReadableArray array) { mValues.add(array); }
  @Override public void pushMap(ReadableMap map) { mValues.add(map); }

  @Override
  public String toString() {
    return new JSONArray(toArrayList()).toString();
  }
}
