/*
 * Tests run against a loopback JDK HttpServer whose answers come from a per-test function of the
 * request URI, and every URI is recorded. They check three things. A manifest download that fails
 * with 500 is retried until the listener's onStarted fires. A downloaded ad's type comes from a
 * leading HTML comment or else from the creative-id path. Tracker URLs carry the ad state's ids in
 * plain text. Loading and tracking happen off the test thread, so the tests wait on a latch or
 * poll.
 */
package com.pelmevex.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelmevex.android.api.IAdEventsListener;
import com.pelmevex.android.api.PelmevexAPI;
import com.pelmevex.android.manifest.Manifest;
import com.pelmevex.android.storagemanager.StorageManagerImpl;
import com.pelmevex.android.trackers.Macros;
import com.pelmevex.android.trackers.TrackerManager;
import com.pelmevex.android.workflow.AdLoadRequestEvent;
import com.pelmevex.android.workflow.AdState;
import com.pelmevex.android.workflow.AdStateFactory;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

/** Rules of the pelmevex SDK: manifest retry, ad type detection, tracker macros. */
@RunWith(RobolectricTestRunner.class)
public class PelmevexRulesTest {
  /**
   * Thread-safe list, because the server's handler thread adds to it while the test thread reads
   * it.
   */
  private final List<String> requests = new CopyOnWriteArrayList<>();
  private HttpServer server;

  /** A server answering each request URI with the function's body, or 500 for null. */
  private String serve(Function<String, String> answers) throws Exception {
    // Port 0 lets the system pick a free port, which is read back below to build the base URL.
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", ex -> {
      requests.add(ex.getRequestURI().toString());
      String body = answers.apply(ex.getRequestURI().toString());
      // A null answer becomes a 500 response with a short fixed body; the length sent is the byte
      // count of that body.
      byte[] bytes = (body == null ? "down" : body).getBytes();
      ex.sendResponseHeaders(body == null ? 500 : 200, bytes.length);
      ex.getResponseBody().write(bytes);
      ex.close();
    });
    server.start();
    return "http://127.0.0.1:" + server.getAddress().getPort();
  }

  @After
  public void stop() {
    server.stop(0);
  }

  /**
   * A minimal manifest with a developer code, one zone named z and one ad source whose URL is base
   * plus /ad; tests pass either an empty base or the server's.
   */
  private static String manifest(String base) {
    return "{\"developer\":{\"code\":\"dev\"},\"zones\":[{\"name\":\"z\"}],"
        + "\"ad_sources\":[{\"source_type\":\"doubleclick\",\"url\":\"" + base + "/ad\"}]}";
  }

  @Test
  public void failedManifestDownloadIsRetried() throws Exception {
    List<String> manifests = new CopyOnWriteArrayList<>();
    // Non-manifest URIs get ok. The first manifest request is answered with 500 and every later
    // one with a manifest. The add inside the condition counts manifest requests as a side effect.
    String base = serve(uri -> !uri.startsWith("/manifest") ? "ok" : manifests.add(uri) && manifests.size() == 1
        ? null : manifest(""));
    PelmevexAPI.setHosts(base + "/init/", base + "/metrics/");
    CountDownLatch started = new CountDownLatch(1);
    // A dynamic proxy implements the listener so that only onStarted needs handling; every other
    // method returns null.
    IAdEventsListener listener = (IAdEventsListener) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class<?>[] {IAdEventsListener.class}, (proxy, method, args) -> {
          if (method.getName().equals("onStarted")) started.countDown();
          return null;
        });
    new ManifestLoader(RuntimeEnvironment.getApplication(), base + "/manifest", "app", listener).loadManifest();
    assertTrue(started.await(10, TimeUnit.SECONDS));
    // Exactly two manifest requests were made: the failed one and the retry that succeeded.
    assertEquals(2, manifests.size());
  }

  @Test
  public void adTypeComesFromTheHtmlCommentElseFromTheCreativeId() throws Exception {
    // z1 is matched in encoded or raw form and gets a type comment of html. z3 gets a comment of
    // default. Any other zone, z2 here, has no type comment and a creative id of 8.
    String base = serve(uri -> uri.contains("%2Fz1") || uri.contains("/z1")
        ? "<!-- type=\"html\" -->\n<p>\"crid\":\"7\"</p>" : uri.contains("z3")
        ? "<!-- type=\"default\" -->\n<p>backfill</p>" : "<p>\n\"crid\":\"8\"</p>");
    StorageManagerImpl.getInstance(RuntimeEnvironment.getApplication());
    Manifest manifest = new Manifest();
    manifest.read(new JSONObject(manifest(base)));
    new Adloader(manifest).downloadAd("z1");
    new Adloader(manifest).downloadAd("z2");
    new Adloader(manifest).downloadAd("z3");
    for (String zone : new String[] {"z1", "z2", "z3"}) {
      // Polls up to 100 times at 50 ms, about five seconds per zone, until the macros hold a state
      // for that zone.
      for (int i = 0; i < 100 && Macros.getInstance().getStateForZone(zone) == null; i++) Thread.sleep(50);
    }
    assertEquals("html", Macros.getInstance().getStateForZone("z1").getType());
    // With no type comment, z2's type comes from the creative-id path and is the SDK's own type.
    assertEquals("pelmevex", Macros.getInstance().getStateForZone("z2").getType());
    assertEquals("default", Macros.getInstance().getStateForZone("z3").getType());
  }

  @Test
  public void trackerUrlsCarryTheAdsIdsAndNoMacros() throws Exception {
    String base = serve(uri -> "ok");
    PelmevexAPI.setHosts(base + "/init/", base + "/metrics/");
    AdState state = AdStateFactory.getInstance().create("pelmevex", new AdLoadRequestEvent("z3"));
    // The creative id set here is what the tracker URL must carry as adsvrCreativeID.
    state.creativeId = "42";
    TrackerManager.getInstance().postEvent("OnAdClosed", "x", state);
    for (int i = 0; i < 100 && requests.isEmpty(); i++) Thread.sleep(50);
    String uri = requests.get(0);
    // Each checked pair ends with &, so a longer value cannot match; for example, 42& rules out
    // 420.
    assertTrue(uri, uri.startsWith("/metrics/?") && uri.contains("adsvrCreativeID=42&")
        && uri.contains("adsvrZoneAdUnit=z3&") && uri.contains("mbrixAction=OnAdClosed&"));
    // No percent sign anywhere means no macro placeholder is left and no value was
    // percent-encoded.
    assertFalse(uri, uri.contains("%"));
  }
}
