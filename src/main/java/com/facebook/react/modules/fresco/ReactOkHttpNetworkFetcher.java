/*
 * Fetches images for the Fresco pipeline over OkHttp, adding per-image headers when the request is
 * a React network image request and asking OkHttp not to store the response. The fetch method
 * turns the React header map into a plain map, builds a GET request for the image URI, and hands
 * it to the inherited fetchWithRequest, which runs the call and reports to the callback.
 */
package com.facebook.react.modules.fresco;

import android.net.Uri;
import android.os.SystemClock;

import com.facebook.imagepipeline.backends.okhttp3.OkHttpNetworkFetcher;
import com.facebook.imagepipeline.producers.NetworkFetcher;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

import okhttp3.CacheControl;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;

class ReactOkHttpNetworkFetcher extends OkHttpNetworkFetcher {
  private static final String TAG = "ReactOkHttpNetworkFetcher";

  private final OkHttpClient mOkHttpClient;
  /**
   * Taken from the client's dispatcher, so it reuses OkHttp's own thread pool rather than creating
   * one.
   */
  private final Executor mCancellationExecutor;

  public ReactOkHttpNetworkFetcher(OkHttpClient okHttpClient) {
    super(okHttpClient);

    mOkHttpClient = okHttpClient;
    mCancellationExecutor = mOkHttpClient.dispatcher().executorService();
  }

  /**
   * Copies each key with its string value, so {"Accept": "image/png"} gives one entry; a null map
   * gives null, which fetch replaces with an empty map.
   */
  private Map<String, String> getHeaders(ReadableMap headersMap) {
    if (headersMap == null) {
      return null;
    }

    ReadableMapKeySetIterator it = headersMap.keySetIterator();

    Map<String, String> headers = new HashMap<>();

    while (it.hasNextKey()) {
      String key = it.nextKey();
      headers.put(key, headersMap.getString(key));
    }

    return headers;
  }

  @Override
  public void fetch(OkHttpNetworkFetcher.OkHttpNetworkFetchState fetchState, NetworkFetcher.Callback callback) {
    // Set before the request is built, so the recorded time includes header conversion.
    fetchState.submitTime = SystemClock.elapsedRealtime();
    final Uri uri = fetchState.getUri();

    Map<String, String> headers = null;

    ImageRequest imageRequest = fetchState.getContext().getImageRequest();
    // Other ImageRequest types carry no headers and are fetched with none.
    if (imageRequest instanceof ReactNetworkImageRequest) {
        headers = getHeaders(((ReactNetworkImageRequest) imageRequest).getHeaders());
    }

    // Headers.of needs a real map, so a missing header map becomes an empty one.
    if (headers == null) {
        headers = Collections.emptyMap();
    }

    // Bypass the HTTP cache entirely for image fetches.
    final Request request = new Request.Builder()
      .headers(Headers.of(headers))
      .cacheControl(new CacheControl.Builder().noStore().build())
      .url(uri.toString())
      .get()
      .build();

    fetchWithRequest(fetchState, callback, request);
  }
}
