/*
 * Gives the React Native modules shared helpers: the foreground activity, the application and
 * React contexts, and a way to emit events to JavaScript through the device event emitter.
 * Subclasses call sendEvent from native callbacks, and all three overloads end in the two-argument
 * one.
 */
package com.solravel;

import android.app.Activity;
import android.content.Context;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import javax.annotation.Nullable;

/**
 * Base of the app's native modules: the activity and contexts they act on, and device events to JS.
 */
public abstract class AffinityBaseModule extends ReactContextBaseJavaModule {

  public AffinityBaseModule(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  public Activity getActivity() {
    return getCurrentActivity();
  }

  public @Nullable MainActivity getMainActivity() {
    Activity activity = getActivity();
    // Any other activity, or no activity at all, gives null, so callers must check before using
    // MainActivity members.
    return activity instanceof MainActivity ? (MainActivity) activity : null;
  }

  public Context getApplicationContext() {
    return getReactApplicationContext().getApplicationContext();
  }

  public Context getContext() {
    return getReactApplicationContext();
  }

  public void sendEvent(String eventName) {
    sendEvent(eventName, null);
  }

  public void sendEvent(String eventName, @Nullable WritableMap params) {
    getReactApplicationContext()
        .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
        .emit(eventName, params);
  }

  /**
   * The extras are merged into the params, so JS gets one map.
   */
  public void sendEvent(String eventName, WritableMap params, @Nullable WritableMap extras) {
    // params must not be null, since merge is called on it; a null extras sends params unchanged.
    if (extras != null) {
      params.merge(extras);
    }
    sendEvent(eventName, params);
  }
}
