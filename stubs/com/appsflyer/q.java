// Stand-in for the AppsFlyer attribution SDK (a measurement service, not rebuilt): only the members this tree calls.
package com.appsflyer;

import java.util.Map;

/** The deep-link attribution lookup; e is told its result or its error. */
class q {
  interface e {
    void ॱ(Map<String, String> attribution);

    void ˋ(String error);
  }
}
