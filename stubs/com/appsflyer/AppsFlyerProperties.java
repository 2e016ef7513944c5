// Stand-in for the AppsFlyer attribution SDK (a measurement service, not rebuilt): only the members this tree calls.
package com.appsflyer;

public class AppsFlyerProperties {
  public enum EmailsCryptType { NONE, SHA1, MD5, SHA256 }
}
