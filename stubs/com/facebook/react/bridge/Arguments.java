// Stand-in for React Native (host runtime, not run here): only the members this tree calls.
package com.facebook.react.bridge;

public class Arguments {
  public static WritableMap createMap() {
    return new WritableNativeMap();
  }

  public static WritableArray createArray() {
    return new WritableNativeArray();
  }
}
