package com.solravel.logging;

import com.solravel.AffinityBaseModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;

import java.util.HashMap;
import java.util.Map;

/**
 * React Native bridge module that forwards JS log messages and exposes event names to JS.
 */
public class NativeLoggerManager extends AffinityBaseModule {
  private static final String TAG = "NativeLoggerManager";
  private static final String REACT_CLASS = "NativeLoggerManagerAndroid";

  public NativeLoggerManager(ReactApplicationContext reactContext) { super(reactContext); }

  /**
   * Sends a log from javascript to the native logger
   *
   * @param string the message to log
   */
  @ReactMethod
  public void log(String string) {
    if (null == string) {
      return;
    }
    // Goes to the single-argument log, so JS messages reach logcat only and get no timing entry.
    NativeLogger.getInstance().log(string);
  }

  // export some constants to JS
  @Override
  public Map<String, Object> getConstants() {
    // JS can read these names to send events that match the timing checks in NativeLogger.
    final Map<String, Object> constants = new HashMap<>();
    // react native events
    constants.put("REACT_NATIVE_APP_CONFIGURED", LoggingConstants.REACT_NATIVE_APP_CONFIGURED);
    constants.put("REACT_NATIVE_INDEX_MOUNTED", LoggingConstants.REACT_NATIVE_INDEX_MOUNTED);
    constants.put("REACT_NATIVE_HOME_MOUNTED", LoggingConstants.REACT_NATIVE_HOME_MOUNTED);

    return constants;
  }

  // name of our module
  @Override
  public String getName() {
    // JS looks this module up by this name.
    return REACT_CLASS;
  }
}
