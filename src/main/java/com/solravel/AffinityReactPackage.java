/*
 * Registers with React Native the native modules and view managers that JavaScript can reach. The
 * modules cover logging, invites, intents, a help desk, one module per ad network and format,
 * surveys and the in-market module; the view managers are two native ad views and a media view.
 * React calls createNativeModules and createViewManagers when it builds its instance. Each call
 * logs a marker first, so the native log shows when the bridge was set up. Each call also returns
 * new instances, so nothing is shared between React instances built this way.
 */
package com.solravel;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.helpshift.reactnative.HelpshiftManager;
import com.solravel.adcolony.ACInterstitialManager;
import com.solravel.adcolony.ACNativeAdViewManager;
import com.solravel.displayio.DIInterstitialManager;
import com.solravel.displayio.DIRewardedManager;
import com.solravel.dorvofen.KPRewardedManager;
import com.solravel.dorvofen.PWInterstitialManager;
import com.solravel.dorvofen.PWRewardedManager;
import com.solravel.draratix.HMInterstitialManager;
import com.solravel.draratix.HMRewardedManager;
import com.solravel.facebookads.FBInterstitialManager;
import com.solravel.facebookads.FBMediaViewManager;
import com.solravel.facebookads.FBNativeAdViewManager;
import com.solravel.facebookads.FBRewardedManager;
import com.solravel.inmarket.InMarketManager;
import com.solravel.intent.LRIntentManager;
import com.solravel.invite.InviteManager;
import com.solravel.logging.LoggingConstants;
import com.solravel.logging.NativeLogger;
import com.solravel.logging.NativeLoggerManager;
import com.solravel.pelmevex.MBInterstitialManager;
import com.solravel.presage.OPInterstitialManager;
import com.solravel.presage.OPRewardedManager;
import com.solravel.surveys.PFSurveyManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's native modules and view managers.
 */
public class AffinityReactPackage implements ReactPackage {

  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    // The marker is logged before any module is built, so it is still in the native log if a
    // constructor below crashes.
    NativeLogger.getInstance().log(LoggingConstants.AR_PACKAGE_CREATE_NATIVE_MODULES, null);
    List<NativeModule> modules = new ArrayList<>();
    // JavaScript finds each module by the name its getName returns, so no two modules in this list
    // may return the same name.
    modules.add(new NativeLoggerManager(reactContext));
    modules.add(new InviteManager(reactContext));
    modules.add(new LRIntentManager(reactContext));
    modules.add(new KPRewardedManager(reactContext));
    // HelpshiftManager is the only module given the application context in addition to the React
    // context.
    modules.add(new HelpshiftManager(reactContext, reactContext.getApplicationContext()));
    modules.add(new MBInterstitialManager(reactContext));
    modules.add(new PWInterstitialManager(reactContext));
    modules.add(new PWRewardedManager(reactContext));
    modules.add(new FBInterstitialManager(reactContext));
    modules.add(new FBRewardedManager(reactContext));
    modules.add(new ACInterstitialManager(reactContext));
    modules.add(new HMInterstitialManager(reactContext));
    modules.add(new HMRewardedManager(reactContext));
    modules.add(new OPInterstitialManager(reactContext));
    modules.add(new OPRewardedManager(reactContext));
    modules.add(new PFSurveyManager(reactContext));
    modules.add(new DIInterstitialManager(reactContext));
    modules.add(new DIRewardedManager(reactContext));
    modules.add(new InMarketManager(reactContext));
    return modules;
  }

  @Override
  public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
    NativeLogger.getInstance().log(LoggingConstants.AR_PACKAGE_CREATE_VIEW_MANAGERS, null);
    List<ViewManager> managers = new ArrayList<>();
    managers.add(new FBNativeAdViewManager(reactContext));
    // FBMediaViewManager is the only view manager built without the React context.
    managers.add(new FBMediaViewManager());
    managers.add(new ACNativeAdViewManager(reactContext));
    return managers;
  }
}
