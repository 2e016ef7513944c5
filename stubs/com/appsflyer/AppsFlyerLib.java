// Stand-in for the AppsFlyer attribution SDK (a measurement service, not rebuilt): only the members this tree calls.
package com.appsflyer;

import android.content.Context;

import java.util.Map;

/** Keeps the app's conversion listener; attribution data is stored in the SDK's preferences. */
public class AppsFlyerLib {
  static AppsFlyerConversionListener ˏॱ;

  static void access$8400(Map<String, String> attribution) {
    if (ˏॱ != null) {
      ˏॱ.onAppOpenAttribution(attribution);
    }
  }

  static void access$7600(Context context, String key, String value) {
    context.getSharedPreferences("appsflyer-data", Context.MODE_PRIVATE).edit().putString(key, value).apply();
  }
}
