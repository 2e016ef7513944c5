// Stand-in for React Native (host runtime, not run here): only the members this tree calls.
package com.facebook.react.modules.fresco;

import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.facebook.react.bridge.ReadableMap;

/** An image request that carries the HTTP headers JS gave the image source. */
public class ReactNetworkImageRequest extends ImageRequest {
  private final ReadableMap mHeaders;

  public ReactNetworkImageRequest(ImageRequestBuilder builder, ReadableMap headers) {
    super(builder);
    mHeaders = headers;
  }

  public ReadableMap getHeaders() {
    return mHeaders;
  }
}
