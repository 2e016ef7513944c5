package com.solravel.facebookads;

import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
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
    // The media view takes the oldest native ad queued by FBNativeAdView, so the next media view
    // gets the next ad.
    NativeAd nativeAd = FBNativeAdView.sPendingNativeAds.poll();
    if (nativeAd != null) {
      view.setNativeAd(nativeAd);
    }
    return view;
  }

  @Override
  public String getName () {
    return REACT_CLASS;
  }
}
