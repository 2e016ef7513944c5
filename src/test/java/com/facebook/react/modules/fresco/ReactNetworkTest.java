/*
 * Runs a loopback HTTP server on a fixed port whose replies echo the X-Token and Cache-Control
 * headers it received. Requests to /slow are held until the release latch opens or 5 seconds pass.
 * One test fetches an image through ReactOkHttpNetworkFetcher and checks which headers were sent.
 * The other cancels OkHttp calls by tag with OkHttpCallUtil.cancelTag.
 */
package com.facebook.react.modules.fresco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.facebook.imagepipeline.backends.okhttp3.OkHttpNetworkFetcher;
import com.facebook.imagepipeline.common.Priority;
import com.facebook.imagepipeline.producers.BaseProducerContext;
import com.facebook.imagepipeline.producers.NetworkFetcher;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.common.network.OkHttpCallUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** The React Native image fetcher and call canceller against a loopback server. */
@RunWith(RobolectricTestRunner.class)
public class ReactNetworkTest {
  /**
   * Opened in stopServer, so any handlers still held on /slow can return.
   */
  private final CountDownLatch release = new CountDownLatch(1);
  private HttpServer server;

  @Before
  public void startServer() throws Exception {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 18091), 0);
    server.createContext("/", exchange -> {
      if (exchange.getRequestURI().getPath().equals("/slow")) {
        try {
          // The wait is bounded, so a handler is freed after 5 seconds even if the latch never
          // opens.
          release.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException ignored) {
        }
      }
      // Produces text such as "token=t42 cache=no-store"; an absent header shows as null.
      byte[] body = ("token=" + exchange.getRequestHeaders().getFirst("X-Token")
          + " cache=" + exchange.getRequestHeaders().getFirst("Cache-Control")).getBytes();
      exchange.sendResponseHeaders(200, body.length);
      exchange.getResponseBody().write(body);
      exchange.close();
    });
    server.start();
  }

  @After
  public void stopServer() {
    // The latch is released first, so held /slow handlers answer before stop(0) closes the server.
    release.countDown();
    server.stop(0);
  }

  @Test
  public void fetcherSendsTheImageRequestsHeaders() throws Exception {
    WritableNativeMap headers = new WritableNativeMap();
    headers.putString("X-Token", "t42");
    // The headers map travels with the image request.
    ImageRequest request = new ReactNetworkImageRequest(
        ImageRequestBuilder.newBuilderWithSource(Uri.parse("http://127.0.0.1:18091/a.png")), headers);
    ReactOkHttpNetworkFetcher fetcher = new ReactOkHttpNetworkFetcher(new OkHttpClient());
    // The producer context wraps the image request with id "1", a full fetch and high priority;
    // the consumer is null because the test passes its callback to fetch instead.
    OkHttpNetworkFetcher.OkHttpNetworkFetchState state = fetcher.createFetchState(null,
        new BaseProducerContext(request, "1", null, null, ImageRequest.RequestLevel.FULL_FETCH, false, false, Priority.HIGH));
    CompletableFuture<String> body = new CompletableFuture<>();
    fetcher.fetch(state, new NetworkFetcher.Callback() {
      @Override public void onResponse(InputStream response, int length) throws java.io.IOException {
        body.complete(new String(response.readAllBytes()));
      }
      @Override public void onFailure(Throwable throwable) { body.completeExceptionally(throwable); }
      @Override public void onCancellation() { body.cancel(false); }
    });
    // no-store shows that the fetcher adds Cache-Control itself, next to the request's own header.
    assertEquals("token=t42 cache=no-store", body.get(5, TimeUnit.SECONDS));
    // submitTime must have been set by the time the fetch has answered.
    assertTrue(state.submitTime > 0);
  }

  @Test
  public void cancelTagCancelsTheQueuedOrRunningCallWithTheTag() throws Exception {
    OkHttpClient client = new OkHttpClient();
    // With only one request allowed at a time, running takes the single slot and blocks on /slow,
    // while queued and other wait in the dispatcher's queue.
    client.dispatcher().setMaxRequests(1);
    Call running = enqueue(client, "running");
    Call queued = enqueue(client, "queued");
    Call other = enqueue(client, "other");
    // The tag first matches a waiting call and next a running call, so both cases of cancelTag are
    // exercised.
    OkHttpCallUtil.cancelTag(client, "queued");
    assertTrue(queued.isCanceled());
    OkHttpCallUtil.cancelTag(client, "running");
    assertTrue(running.isCanceled());
    // A call with a different tag is left alone.
    assertFalse(other.isCanceled());
  }

  private static Call enqueue(OkHttpClient client, String tag) {
    Call call = client.newCall(new Request.Builder().url("http://127.0.0.1:18091/slow").tag(tag).build());
    call.enqueue(new Callback() {
      @Override public void onFailure(Call c, java.io.IOException e) {}
      // Closes each response so its connection is released.
      @Override public void onResponse(Call c, Response r) { r.close(); }
    });
    return call;
  }
}
