// Stand-in for React Native (host runtime, not run here): only the members this tree calls.
package com.facebook.react.bridge;

public enum ReadableType {
  Null, Boolean, Number, String, Map, Array;

  static ReadableType of(Object value) {
    if (value == null) return Null;
    if (value instanceof Boolean) return Boolean;
    if (value instanceof Number) return Number;
    if (value instanceof ReadableMap) return Map;
    if (value instanceof ReadableArray) return Array;
    return String;
  }
}
