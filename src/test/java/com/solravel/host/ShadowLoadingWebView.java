/*
 * Replaces Robolectric's WebView shadow so that both loadUrl and loadDataWithBaseURL record their
 * WebView in a static field before handing the call to the parent shadow, which still does the
 * loading.
 */
package com.solravel.host;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowWebView;

import java.util.Map;

/** Robolectric's WebView that also remembers the last one given content, shown or not. */
@Implements(WebView.class)
public class ShadowLoadingWebView extends ShadowWebView {
  /**
   * Static and package-private, so it outlives a single view and test until the resetter runs, and
   * it holds a strong reference to the view.
   */
  static WebView last;
  @RealObject private WebView real;

  @Resetter
  public static void reset() {
    // Keeps the parent shadow's static state reset along with last.
    ShadowWebView.reset();
    last = null;
  }

  @Implementation
  @Override
  protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
    // Set before delegating, so the view is recorded even if the parent's load throws.
    last = real;
    super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
  }

  @Implementation
  @Override
  protected void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
    last = real;
    super.loadUrl(url, additionalHttpHeaders);
  }
}
