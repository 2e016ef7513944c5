/*
 * Compresses a wrapped request body with gzip as it is written out. writeTo stacks a buffered sink
 * over a GzipSink over the target sink, lets the wrapped body write its plain bytes into that
 * stack, and then closes the stack so the compressed stream is completed. contentType comes from
 * the wrapped body. contentLength is -1 because the compressed size is unknown until writing ends.
 * As in the sibling wrappers, each okio and OkHttp call is logged and timed, and it is skipped
 * with a null or no-op result when DexBridge reports its SDK disabled.
 */
package com.androidnetworking.interceptors;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;
import okio.GzipSink;
import okio.Okio;
import okio.Sink;

class GzipRequestBody extends RequestBody {
  final GzipRequestInterceptor interceptor;
  final RequestBody body;

  GzipRequestBody(GzipRequestInterceptor interceptor, RequestBody body) {
      this.interceptor = interceptor;
      this.body = body;
  }

  @Override
  public MediaType contentType() {
      return safedk_RequestBody_contentType(body);
  }

  @Override
  public long contentLength(){
    // OkHttp treats -1 as an unknown length. The interceptor does not send this body directly; it
    // first writes it into a buffer to obtain a real length.
    return -1;
  }

  @Override
  public void writeTo(BufferedSink sink) throws IOException {
      // The GzipSink must sit directly on the target and the buffering layer on top. That way
      // every byte the body writes is compressed on its way to sink.
      BufferedSink gzipSink = safedk_Okio_buffer(safedk_GzipSink_init(sink));
      safedk_RequestBody_writeTo(body, gzipSink);
      // Closing flushes the buffered bytes and makes GzipSink write its trailer; without it the
      // target would hold an incomplete gzip stream. Closing the stack also closes the sink passed
      // to writeTo.
      safedk_BufferedSink_close(gzipSink);
  }

  /**
   * The close runs only when okio is enabled. Any Throwable it raises, including IOException, is
   * rethrown unchanged through rethrow.
   */
  public static void safedk_BufferedSink_close(BufferedSink bufferedSink) {
      try {
          Logger.d("Okio|SafeDK: Call> Lokio/BufferedSink;->close()V");
          if (DexBridge.isSDKEnabled("okio")) {
              StartTimeStats.getInstance().startMeasure("okio", "Lokio/BufferedSink;->close()V");
              bufferedSink.close();
              StartTimeStats.getInstance().stopMeasure("Lokio/BufferedSink;->close()V");
          }
      } catch (Throwable thrown) {
          throw rethrow(thrown);
      }
  }

  /**
   * This is the compressing layer, which forwards deflated bytes to sink. It returns null when
   * okio is reported disabled, and that null is what safedk_Okio_buffer then receives.
   */
  public static GzipSink safedk_GzipSink_init(Sink sink) {
      Logger.d("Okio|SafeDK: Call> Lokio/GzipSink;-><init>(Lokio/Sink;)V");
      if (DexBridge.isSDKEnabled("okio")) {
          StartTimeStats.getInstance().startMeasure("okio", "Lokio/GzipSink;-><init>(Lokio/Sink;)V");
          GzipSink gzipSink = new GzipSink(sink);
          StartTimeStats.getInstance().stopMeasure("Lokio/GzipSink;-><init>(Lokio/Sink;)V");
          return gzipSink;
      }
      return null;
  }

  public static BufferedSink safedk_Okio_buffer(Sink sink) {
      Logger.d("Okio|SafeDK: Call> Lokio/Okio;->buffer(Lokio/Sink;)Lokio/BufferedSink;");
      if (DexBridge.isSDKEnabled("okio")) {
          StartTimeStats.getInstance().startMeasure("okio", "Lokio/Okio;->buffer(Lokio/Sink;)Lokio/BufferedSink;");
          BufferedSink buffer = Okio.buffer(sink);
          StartTimeStats.getInstance().stopMeasure("Lokio/Okio;->buffer(Lokio/Sink;)Lokio/BufferedSink;");
          return buffer;
      }
      return null;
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

  /**
   * This runs the wrapped body's own writeTo, so its plain bytes flow into the gzip stack. The
   * write is skipped entirely when okhttp3 is reported disabled.
   */
  public static void safedk_RequestBody_writeTo(RequestBody requestBody, BufferedSink bufferedSink) {
      try {
          Logger.d("OkHttp|SafeDK: Call> Lokhttp3/RequestBody;->writeTo(Lokio/BufferedSink;)V");
          if (DexBridge.isSDKEnabled("okhttp3")) {
              StartTimeStats.getInstance().startMeasure("okhttp3", "Lokhttp3/RequestBody;->writeTo(Lokio/BufferedSink;)V");
              requestBody.writeTo(bufferedSink);
              StartTimeStats.getInstance().stopMeasure("Lokhttp3/RequestBody;->writeTo(Lokio/BufferedSink;)V");
          }
      } catch (Throwable thrown) {
          throw rethrow(thrown);
      }
  }

  // Rethrows a checked exception without declaring it.
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      // The erased cast lets a checked exception such as IOException escape a method that does not
      // declare it.
      throw (T) thrown;
  }
}
