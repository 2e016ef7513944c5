/*
 * Presents an already filled okio Buffer as an OkHttp request body with a fixed, known length.
 * contentLength reports the buffer's byte count, writeTo sends a snapshot of those same bytes, and
 * contentType is taken from the wrapped body. Each okio or OkHttp call goes through a static
 * wrapper that logs it, times it with StartTimeStats, and makes the real call only when DexBridge
 * reports the matching SDK enabled.
 */
package com.androidnetworking.interceptors;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ByteString;

class ForceContentLengthBody extends RequestBody {
  final GzipRequestInterceptor interceptor;
  final RequestBody requestBody;
  final Buffer buffer;

  ForceContentLengthBody(GzipRequestInterceptor interceptor, RequestBody requestBody, Buffer buffer) {
    this.interceptor = interceptor;
    this.requestBody = requestBody;
    this.buffer = buffer;
  }

  @Override
  public MediaType contentType() {
    return safedk_RequestBody_contentType(requestBody);
  }

  @Override
  public long contentLength(){
    // The length always matches what writeTo sends: a buffer holding 312 compressed bytes gives
    // 312. When okio is reported disabled, the wrapper gives 0 instead.
    return safedk_Buffer_size(buffer);
  }

  @Override
  public void writeTo(BufferedSink sink) throws IOException {
	// snapshot copies the buffer's contents without consuming them, so repeated writeTo calls send
	// the same bytes and contentLength stays unchanged afterwards.
	safedk_BufferedSink_write(sink, safedk_Buffer_snapshot(buffer));
  }

  /**
   * The start and stop measures bracket only the real size() call; the result is 0 when DexBridge
   * reports okio disabled.
   */
  public static long safedk_Buffer_size(Buffer buffer) {
      Logger.d("Okio|SafeDK: Call> Lokio/Buffer;->size()J");
      if (DexBridge.isSDKEnabled("okio")) {
          StartTimeStats.getInstance().startMeasure("okio", "Lokio/Buffer;->size()J");
          long size = buffer.size();
          StartTimeStats.getInstance().stopMeasure("Lokio/Buffer;->size()J");
          return size;
      }
      return 0;
  }

  /**
   * Returns null instead of a snapshot when okio is reported disabled, and that null is what
   * writeTo then passes to safedk_BufferedSink_write.
   */
  public static ByteString safedk_Buffer_snapshot(Buffer buffer) {
      Logger.d("Okio|SafeDK: Call> Lokio/Buffer;->snapshot()Lokio/ByteString;");
      if (DexBridge.isSDKEnabled("okio")) {
          StartTimeStats.getInstance().startMeasure("okio", "Lokio/Buffer;->snapshot()Lokio/ByteString;");
          ByteString snapshot = buffer.snapshot();
          StartTimeStats.getInstance().stopMeasure("Lokio/Buffer;->snapshot()Lokio/ByteString;");
          return snapshot;
      }
      return null;
  }

  public static BufferedSink safedk_BufferedSink_write(BufferedSink bufferedSink, ByteString byteString) {
      try {
          Logger.d ("Okio|SafeDK: Call> Lokio/BufferedSink;->write(Lokio/ByteString;)Lokio/BufferedSink;");
          if (DexBridge.isSDKEnabled("okio")) {
              StartTimeStats.getInstance().startMeasure("okio", "Lokio/BufferedSink;->write(Lokio/ByteString;)Lokio/BufferedSink;");
              BufferedSink write = bufferedSink.write(byteString);
              StartTimeStats.getInstance().stopMeasure("Lokio/BufferedSink;->write(Lokio/ByteString;)Lokio/BufferedSink;");
              return write;
          }
          return null;
      } catch (Throwable thrown) {
          // Because rethrow is declared to return RuntimeException, it can be written after throw,
          // which satisfies the compiler; an IOException from write still reaches writeTo's caller
          // as is.
          throw rethrow(thrown);
      }
  }

  public static MediaType safedk_RequestBody_contentType(RequestBody requestBody) {
      Logger.d("OkHttp|SafeDK: Call> Lokhttp3/RequestBody;->contentType()Lokhttp3/MediaType;");
      if (DexBridge.isSDKEnabled("okhttp3")) {
          StartTimeStats.getInstance().startMeasure("okhttp3", "Lokhttp3/RequestBody;->contentType()Lokhttp3/MediaType;");
          MediaType contentType = requestBody.contentType();
          StartTimeStats.getInstance().stopMeasure("Lokhttp3/RequestBody;->contentType()Lokhttp3/MediaType;");
          return contentType;
      }
      return null;
  }

  // Rethrows a checked exception without declaring it.
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      // The cast to T is unchecked and erased, so the original throwable leaves unchanged and the
      // method never returns normally.
      throw (T) thrown;
  }
}
