// Stand-in for the Helpshift support SDK (a support service, not rebuilt): only the members this tree calls.
package com.helpshift.campaigns.controllers;

import android.util.Log;

public class ControllerFactory {
  private static final ControllerFactory sInstance = new ControllerFactory();
  public final AnalyticsEventController analyticsEventController = new AnalyticsEventController();

  public static ControllerFactory getInstance() {
    return sInstance;
  }

  /** Records campaign events; the stand-in logs them, as it has no server to send them to. */
  public static class AnalyticsEventController {
    public void recordAnalyticsEvent(int type, String campaignId, boolean sync) {
      Log.i("Helpshift", "campaign event " + type + " " + campaignId);
    }
  }
}
