/*
 * Gives the Helpshift React Native bridge modules the current activity and a way to turn the
 * ReadableMap and ReadableArray values from JavaScript into HashMap and ArrayList values that
 * plain Java APIs accept.
 */
package com.helpshift.reactnative;

import android.app.Activity;
import android.content.Context;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;

import java.util.ArrayList;
import java.util.Map;

/**
 * Base of the Helpshift React Native module: the activity it shows screens on and the conversion
 * of JS maps and arrays to plain Java ones.
 */
public abstract class HelpshiftBaseModule extends ReactContextBaseJavaModule {
   public HelpshiftBaseModule(ReactApplicationContext reactContext, Context context) {
      // Only the React context reaches the base class.
      super(reactContext);
   }

   protected Activity getActivity() {
      // React Native returns null when no activity is current, so callers must check before they
      // show a screen.
      return this.getCurrentActivity();
   }

   protected Map<String, Object> readableMapToMap(ReadableMap map) {
      // Nested maps and arrays are converted as well.
      return map.toHashMap();
   }

   protected ArrayList<Object> readableArrayToList(ReadableArray array) {
      return array.toArrayList();
   }
}
