// Stand-in for the AppsFlyer attribution SDK (a measurement service, not rebuilt): only the members this tree calls.
package com.appsflyer;

import java.util.Map;

public interface AppsFlyerConversionListener {
  void onAppOpenAttribution(Map<String, String> attributionData);

  void onAttributionFailure(String errorMessage);
}
