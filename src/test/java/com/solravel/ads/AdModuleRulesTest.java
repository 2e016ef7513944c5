/*
 * Checks the queue rules that AdModule subclasses share. It uses Network, an ad network whose
 * loads stay pending until a test marks the instance loaded and resolves it by hand. Every fetch
 * callback and every teardown appends a string to calls, so each test asserts the exact order of
 * outcomes. boot marks the network as failed to initialize, so fetches reject until a test calls
 * setDidInitialize.
 */
package com.solravel.ads;

import static org.junit.Assert.assertEquals;

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableNativeMap;
import com.solravel.host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The shared queue rules of AdModule and ShallowAdModule. */
@RunWith(RobolectricTestRunner.class)
public class AdModuleRulesTest {
  /**
   * Shared by the fetch callbacks and Network's teardown hook, so one list holds the interleaved
   * order of both.
   */
  private final List<String> calls = new ArrayList<>();
  private Host host;
  private Network network;

  /** An ad network whose loads the test settles by hand. */
  class Network extends AdModule {
    /**
     * The last instance handed to __loadInterstitial. Tests set its isLoaded and call resolve
     * themselves to finish the load.
     */
    AdInstance loading;
    /**
     * Returned by __showInterstitial. Setting it to false makes the next show fail.
     */
    boolean shows = true;

    Network(ReactApplicationContext context) { super(context); }
    @Override protected boolean __showInterstitial(AdInstance instance) { return shows; }
    @Override protected AdInstance __createInterstitial(String placementId, AdOptions options) {
      AdInstance instance = new AdInstance(getReactApplicationContext(), getAdType(), getProductShortName()) { };
      instance.placement = placementId;
      // The 200 ms timeout is what unloadedRequestTimesOut outlasts with its 400 ms wait.
      instance.setTimeout(200);
      return instance;
    }
    @Override protected void __loadInterstitial(AdInstance instance) { loading = instance; }
    @Override protected void __tearDownInterstitial(AdInstance instance) { calls.add("teardown"); }
    @Override public String getProductShortName() { return "rules"; }
    @Override public String getMediatorShortName() { return "engage"; }
    @Override public Boolean allowsPreloading() { return true; }
    @Override public Boolean givesRewards() { return false; }
    @Override public String getAdType() { return "interstitial"; }
    @Override public String getTestPlacement() { return "test"; }
    @Override public String getName() { return "Rules"; }
  }

  @Before
  public void boot() {
    host = new Host().boot();
    network = new Network(((ReactApplication) RuntimeEnvironment.getApplication()).getReactNativeHost().getReactApplicationContext());
    // Every test starts uninitialized, which is why the first fetch in
    // fetchRejectsBeforeInitAndWithoutPlacement rejects.
    network.setFailedToInitialize();
  }

  private WritableNativeMap placement(String name) {
    WritableNativeMap options = new WritableNativeMap();
    options.putString("placement", name);
    return options;
  }

  private void fetch(String placement) {
    // A null placement sends a map with no placement key at all, not one with an empty value.
    network.fetch(placement == null ? new WritableNativeMap() : placement(placement),
        args -> calls.add("resolve " + args[0]), args -> calls.add("reject " + args[0]));
  }

  @Test
  public void fetchRejectsBeforeInitAndWithoutPlacement() {
    fetch("p");
    network.setDidInitialize();
    fetch(null);
    // The first fetch rejects with "warming up" because boot marked initialization failed. After
    // setDidInitialize, a fetch without a placement key rejects with "missing placement".
    assertEquals(List.of("reject warming up", "reject missing placement"), calls);
  }

  @Test
  public void oneAdInReserveResolvesLaterFetchesAtOnce() {
    network.setDidInitialize();
    fetch("p");
    AdInstance first = network.loading;
    first.isLoaded = true;
    first.resolve();
    fetch("p");
    network.prepare(placement("p"), args -> calls.add("prepared"));
    // Both fetches resolve with the first instance's token, the second one at once because the
    // loaded ad stays in reserve. The prepare callback adds nothing to calls.
    assertEquals(List.of("resolve " + first.getToken(), "resolve " + first.getToken()), calls);
  }

  @Test
  public void unloadedRequestTimesOut() throws Exception {
    network.setDidInitialize();
    fetch("p");
    // 400 ms is twice the 200 ms timeout given to every created instance, so the pending fetch
    // rejects with "timed out".
    host.run("wait 400");
    assertEquals(List.of("reject timed out"), calls);
  }

  @Test
  public void showWithNothingReadyOrFailingCallsBackNull() {
    network.setDidInitialize();
    network.show(new WritableNativeMap(), args -> calls.add("show " + args[0]));
    network.show(placement("p"), args -> calls.add("show " + args[0]));
    fetch("p");
    network.loading.isLoaded = true;
    network.shows = false;
    network.show(placement("p"), args -> calls.add("show " + args[0]));
    // Trace: a show without a placement gives null, and a show of p before any fetch gives null.
    // The third show finds a loaded instance, but __showInterstitial returns false. The instance
    // is then torn down, its pending fetch rejects with "removed", and the show still calls back
    // null.
    assertEquals(List.of("show null", "show null", "teardown", "reject removed", "show null"), calls);
  }
}
