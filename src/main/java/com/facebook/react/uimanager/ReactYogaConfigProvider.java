/*
 * Lazily builds one shared Yoga layout configuration and hands it out through get(). Each helper
 * logs its call and asks DexBridge whether the com.facebook.yoga SDK is enabled. If it is, the
 * helper runs the real Yoga call between StartTimeStats start and stop measurements. If it is not,
 * creation yields null and the setters do nothing.
 */
package com.facebook.react.uimanager;

import com.facebook.yoga.YogaConfig;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public class ReactYogaConfigProvider {

  /**
   * Cached config shared by every get() caller, assigned by the first call that finds it null.
   */
  private static YogaConfig YOGA_CONFIG;

  public static YogaConfig get() {
    // When init returns null because the SDK is disabled, the field stays null, so each later call
    // repeats the attempt and returns null.
    if (YOGA_CONFIG == null) {
      YOGA_CONFIG = safedk_YogaConfig_init();
      // Both setters check the SDK flag before touching the config, so the null config from a
      // disabled init is never dereferenced here.
      safedk_YogaConfig_setPointScaleFactor(YOGA_CONFIG, 0);
      safedk_YogaConfig_setUseLegacyStretchBehaviour(YOGA_CONFIG, true);
    }
    return YOGA_CONFIG;
  }

  // Returns null when the Yoga SDK is disabled.
  public static YogaConfig safedk_YogaConfig_init() {
    Logger.d("Yoga|SafeDK: Call> Lcom/facebook/yoga/YogaConfig;-><init>()V");
    if (!DexBridge.isSDKEnabled("com.facebook.yoga")) {
      return null;
    }
    StartTimeStats instance = StartTimeStats.getInstance();
    // stopMeasure takes only the signature string, so it must repeat exactly the one given to
    // startMeasure for the pair to match.
    instance.startMeasure("com.facebook.yoga", "Lcom/facebook/yoga/YogaConfig;-><init>()V");
    YogaConfig config = new YogaConfig();
    instance.stopMeasure("Lcom/facebook/yoga/YogaConfig;-><init>()V");
    return config;
  }

  public static void safedk_YogaConfig_setPointScaleFactor(
      YogaConfig config, float pointScaleFactor) {
    Logger.d("Yoga|SafeDK: Call> Lcom/facebook/yoga/YogaConfig;->setPointScaleFactor(F)V");
    if (!DexBridge.isSDKEnabled("com.facebook.yoga")) {
      return;
    }
    StartTimeStats instance = StartTimeStats.getInstance();
    instance.startMeasure("com.facebook.yoga", "Lcom/facebook/yoga/YogaConfig;->setPointScaleFactor(F)V");
    config.setPointScaleFactor(pointScaleFactor);
    instance.stopMeasure("Lcom/facebook/yoga/YogaConfig;->setPointScaleFactor(F)V");
  }

  public static void safedk_YogaConfig_setUseLegacyStretchBehaviour(
      YogaConfig config, boolean useLegacyStretchBehaviour) {
    Logger.d("Yoga|SafeDK: Call> Lcom/facebook/yoga/YogaConfig;->setUseLegacyStretchBehaviour(Z)V");
    if (!DexBridge.isSDKEnabled("com.facebook.yoga")) {
      return;
    }
    StartTimeStats instance = StartTimeStats.getInstance();
    instance.startMeasure("com.facebook.yoga", "Lcom/facebook/yoga/YogaConfig;->setUseLegacyStretchBehaviour(Z)V");
    config.setUseLegacyStretchBehaviour(useLegacyStretchBehaviour);
    instance.stopMeasure("Lcom/facebook/yoga/YogaConfig;->setUseLegacyStretchBehaviour(Z)V");
  }
}
