// Stand-in for React Native (host runtime, not run here): only the members this tree calls.
package com.facebook.react.views.image;

import android.content.Context;
import android.widget.ImageView;

import com.facebook.react.views.imagehelper.ImageSource;

/** The image view React Native's Image component renders to, with the source it shows. */
public class ReactImageView extends ImageView {
  private final ImageSource mImageSource;

  public ReactImageView(Context context, ImageSource imageSource) {
    super(context);
    mImageSource = imageSource;
  }

  public ImageSource getImageSource() {
    return mImageSource;
  }
}
