/*
 * Reads the fixed asset omsdk/omsdk-v1.js as a string through StreamUtils and closes the stream in
 * a finally block, on success or failure. An IOException from opening or reading propagates.
 */
package com.garleno.sdk.trackers;

import android.content.Context;

import androidx.annotation.NonNull;

import com.garleno.sdk.utils.StreamUtils;

import java.io.IOException;
import java.io.InputStream;

class OmsdkScriptLoader {

  @NonNull
  static String readOmsdkScript(@NonNull Context context) throws IOException {
    return readAssetText(context, "omsdk/omsdk-v1.js");
  }

  @NonNull
  private static String readAssetText(@NonNull Context context, @NonNull String omsdkAssetName) throws IOException {
    InputStream omsdkScriptStream = null;
    try {
      omsdkScriptStream = context.getAssets()
                                 .open(omsdkAssetName);
      return StreamUtils.readToString(omsdkScriptStream);
    } finally {
      // The stream is null when open itself threw, leaving nothing to close.
      if (omsdkScriptStream != null) {
        omsdkScriptStream.close();
      }
    }
  }

}
