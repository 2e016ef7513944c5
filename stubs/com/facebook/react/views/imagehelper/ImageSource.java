// Stand-in for React Native (host runtime, not run here): only the members this tree calls.
package com.facebook.react.views.imagehelper;

import android.content.Context;

public class ImageSource {
  private final String mSource;

  /**
   * The context is ignored here, while React Native's ImageSource uses it to resolve a source that
   * names a drawable resource.
   */
  public ImageSource(Context context, String source) {
    mSource = source;
  }

  public String getSource() {
    return mSource;
  }
}
