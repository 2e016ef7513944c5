package com.solravel.facebookads;

import com.facebook.ads.MediaView;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;

/**
 * Exposes the SDK MediaView to React as a plain native view.
 */
public class FBMediaViewManager extends SimpleViewManager<MediaView> {

  private static final String TAG = "FBMediaViewManager";

  private static final String REACT_CLASS = "FBMediaView";

  public FBMediaViewManager () {
    super();
  }

  @Override
  protected MediaView createViewInstance (ThemedReactContext ctx) {
    MediaView view = new MediaView(ctx);
    // The media view takes the native ad recorded by FBNativeAdView, and the record is cleared so
    // the next media view waits for the next ad.
    if (FBNativeAdView.sLatestNativeAd != null) {
      view.setNativeAd(FBNativeAdView.sLatestNativeAd);
      FBNativeAdView.sLatestNativeAd = null;
    }
    return view;
  }

  @Override
  public String getName () {
    return REACT_CLASS;
  }
}
