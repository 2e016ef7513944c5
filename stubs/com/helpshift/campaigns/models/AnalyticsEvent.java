// Stand-in for the Helpshift support SDK (a support service, not rebuilt): only the members this tree calls.
package com.helpshift.campaigns.models;

public class AnalyticsEvent {
  public static class AnalyticsEventType {
    public static final int DEFAULT = 0;
  }
}
