// Stand-in for React Native (host runtime, not run here): only the members this tree calls.
package com.facebook.react;

public interface ReactApplication {
  ReactNativeHost getReactNativeHost();
}
