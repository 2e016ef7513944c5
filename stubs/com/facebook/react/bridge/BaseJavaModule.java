// Stand-in for React Native (host runtime, not run here): only the members this tree calls.
package com.facebook.react.bridge;

import java.util.Map;

import javax.annotation.Nullable;

public abstract class BaseJavaModule implements NativeModule {
  public @Nullable Map<String, Object> getConstants() {
    return null;
  }
}
