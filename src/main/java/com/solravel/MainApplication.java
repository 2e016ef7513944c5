/*
 * Owns the one React Native host of the process: onCreate builds it and getReactNativeHost hands
 * it out, giving null until onCreate has run. The host's package list holds only
 * AffinityReactPackage, so every native module comes from there.
 */
package com.solravel;

import android.app.Application;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.safedk.android.SafeDK;
import com.solravel.logging.LoggingConstants;
import com.solravel.logging.NativeLogger;

import java.util.ArrayList;
import java.util.List;

public class MainApplication extends Application implements ReactApplication {

  private ReactNativeHost mReactNativeHost;

  @Override
  public void onCreate() {
    super.onCreate();
    // SafeDK is started first, so the logging and React setup below already run with it in place.
    SafeDK.start(this);
    NativeLogger.getInstance().log(LoggingConstants.APP_START, null);
    NativeLogger.getInstance().log(LoggingConstants.APP_INIT_REACT_NATIVE_HOST, null);
    mReactNativeHost = new ReactNativeHost(this) {
      @Override
      protected List<ReactPackage> getPackages() {
        NativeLogger.getInstance().log(LoggingConstants.APP_GET_REACT_NATIVE_PACKAGES, null);
        List<ReactPackage> packages = new ArrayList<>();
        packages.add(new AffinityReactPackage());
        return packages;
      }
    };
  }

  @Override
  public ReactNativeHost getReactNativeHost() {
    return mReactNativeHost;
  }
}
