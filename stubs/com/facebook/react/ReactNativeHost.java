// Stand-in for React Native (host runtime, not run here): only the members this tree calls.
package com.facebook.react;

import android.app.Activity;
import android.app.Application;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the app's React context: on first use it creates the context and, from the app's
 * packages, its native modules and view managers, as React Native's instance manager does.
 */
public abstract class ReactNativeHost {
  private final Application mApplication;
  private ReactApplicationContext mReactContext;
  private final List<NativeModule> mNativeModules = new ArrayList<>();
  private final List<ViewManager> mViewManagers = new ArrayList<>();

  protected ReactNativeHost(Application application) {
    mApplication = application;
  }

  protected abstract List<ReactPackage> getPackages();

  /**
   * Builds the context and modules synchronously on first call, loading no JavaScript, unlike
   * React Native, whose instance manager builds it in the background after loading the bundle.
   */
  public ReactApplicationContext getReactApplicationContext() {
    if (mReactContext == null) {
      mReactContext = new ReactApplicationContext(mApplication);
      for (ReactPackage reactPackage : getPackages()) {
        mNativeModules.addAll(reactPackage.createNativeModules(mReactContext));
        mViewManagers.addAll(reactPackage.createViewManagers(mReactContext));
      }
    }
    return mReactContext;
  }

  public List<NativeModule> getNativeModules() {
    getReactApplicationContext();
    return mNativeModules;
  }

  public List<ViewManager> getViewManagers() {
    getReactApplicationContext();
    return mViewManagers;
  }

  public void onHostResume(Activity activity) {
    ReactContext.setCurrentActivity(activity);
  }
}
