// Stand-in for Yoga's YogaConfig (the served build is native code, which does not load on this JVM): only the members this tree calls.
package com.facebook.yoga;

/** The layout settings React Native hands to its Yoga nodes. */
public class YogaConfig {
  /**
   * Both settings are only stored and nothing in this stub reads them, whereas Yoga applies them
   * when it lays out nodes.
   */
  private float mPointScaleFactor = 1;
  private boolean mUseLegacyStretchBehaviour;

  public void setPointScaleFactor(float pointScaleFactor) {
    mPointScaleFactor = pointScaleFactor;
  }

  public void setUseLegacyStretchBehaviour(boolean useLegacyStretchBehaviour) {
    mUseLegacyStretchBehaviour = useLegacyStretchBehaviour;
  }
}
