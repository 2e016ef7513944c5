// Stand-in for React Native (host runtime, not run here): only the members this tree calls.
package com.facebook.react.uimanager;

import android.content.Context;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;

/** The context views are created in: the current activity, with the app's React context. */
public class ThemedReactContext extends ReactContext {
  private final ReactApplicationContext mReactApplicationContext;

  public ThemedReactContext(ReactApplicationContext reactApplicationContext, Context base) {
    super(base);
    mReactApplicationContext = reactApplicationContext;
  }

  public ReactApplicationContext getReactApplicationContext() {
    return mReactApplicationContext;
  }
}
