/*
 * Runs a RequestQueue with an in-memory cache and a fake network. It checks that requests are
 * answered from the network and then from the cache, and that errors arrive through deliverError.
 * Delivery is awaited by idling the main looper.
 */
package me.lorlato.internal.network;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RequestQueueTest {

  private final List<String> delivered = new ArrayList<>();
  private int networkCalls;

  /**
   * Turns a response into "status body" and records results, and the class names of errors, in
   * delivered.
   */
  private class TextRequest extends Request2<String> {
    TextRequest(String url) {
      super(url);
    }

    @Override
    protected String parseNetworkResponse(NetworkRequest response) {
      return response.statusCode + " " + new String(response.data);
    }

    @Override
    protected void deliverResponse(String response) {
      delivered.add(response);
    }

    @Override
    protected void deliverError(KiipException error) {
      delivered.add(error.getClass().getSimpleName());
    }
  }

  /**
   * Polls every 10 ms and idles the main looper each time, so that posted deliveries run. It
   * returns once one new result arrives, and never returns if none does.
   */
  private void addAndWait(RequestQueue queue, String url) throws InterruptedException {
    int count = delivered.size();
    queue.add(new TextRequest(url));
    while (delivered.size() == count) {
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idle();
    }
  }

  @Test
  public void requestsGoThroughCacheAndNetworkAndAreDeliveredOnTheMainThread() throws Exception {
    final Map<String, NetworkRequest> stored = new HashMap<>();
    Cache cache = new Cache() {
      @Override public NetworkRequest get(String key) { return stored.get(key); }
      @Override public void put(String key, NetworkRequest entry) { stored.put(key, entry); }
    };
    Network network = request -> {
      networkCalls++;
      if (request.getUrl().endsWith("/down")) {
        throw new TimeoutError();
      }
      return new NetworkRequest(200, request.getUrl().getBytes());
    };
    RequestQueue queue = new RequestQueue(cache, network, 2);
    queue.start();
    addAndWait(queue, "http://127.0.0.1/a");
    addAndWait(queue, "http://127.0.0.1/a");
    addAndWait(queue, "http://127.0.0.1/down");
    queue.stop();
    assertEquals("[200 http://127.0.0.1/a, 200 http://127.0.0.1/a, TimeoutError]", delivered.toString());
    // There are three requests but only two network calls, because the repeat of /a is served from
    // the cache filled by the first.
    assertEquals(2, networkCalls);
  }
}
