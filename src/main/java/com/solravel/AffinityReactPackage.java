package com.solravel;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.solravel.displayio.DIInterstitialManager;
import com.solravel.displayio.DIRewardedManager;
import com.solravel.dorvofen.KPRewardedManager;
import com.solravel.intent.LRIntentManager;
import com.solravel.invite.InviteManager;
import com.solravel.logging.LoggingConstants;
import com.solravel.logging.NativeLogger;
import com.solravel.logging.NativeLoggerManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's native modules and view managers.
 */
public class AffinityReactPackage implements ReactPackage {

  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    NativeLogger.getInstance().log(LoggingConstants.AR_PACKAGE_CREATE_NATIVE_MODULES, null);
    List<NativeModule> modules = new ArrayList<>();
    modules.add(new NativeLoggerManager(reactContext));
    modules.add(new InviteManager(reactContext));
    modules.add(new LRIntentManager(reactContext));
    modules.add(new KPRewardedManager(reactContext));
    modules.add(new DIInterstitialManager(reactContext));
    modules.add(new DIRewardedManager(reactContext));
    return modules;
  }

  @Override
  public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
    NativeLogger.getInstance().log(LoggingConstants.AR_PACKAGE_CREATE_VIEW_MANAGERS, null);
    List<ViewManager> managers = new ArrayList<>();
    return managers;
  }
}
