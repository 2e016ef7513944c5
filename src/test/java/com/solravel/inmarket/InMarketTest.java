/*
 * Drives a beacon and location monitoring SDK through a Host script against a stub server, then
 * checks the requests the server recorded, the Host's event and screen lines, and the SDK's own
 * state. The SDK keeps its singletons, executors and listener maps in statics, so before each test
 * they are nulled, shut down, re-initialised or cleared by reflection. Several tests also call the
 * SDK's public and internal methods directly, such as its push handler, action factory, beacon
 * cooldown and location refresh rule. Waits in the scripts give the SDK's background work time to
 * reach the stub server.
 */
package com.solravel.inmarket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.AlarmManager;
import android.content.Intent;

import com.nortafen.m2m.M2MBeaconMonitor;
import com.nortafen.m2m.M2MListener;
import com.nortafen.m2m.internal.actions.ActionHandler;
import com.nortafen.m2m.internal.actions.ActionHandlerContext;
import com.nortafen.m2m.internal.actions.ActionHandlerFactoryException;
import com.nortafen.m2m.internal.beaconservice.data.BeaconStates;
import com.nortafen.m2m.internal.data.IBeacon;
import com.nortafen.m2m.internal.data.UserLocation;
import com.nortafen.m2m.internal.geofence.LocationManager;
import com.nortafen.m2m.internal.geofence.LocationManagerState;
import com.nortafen.notouch.altbeacon.beacon.BeaconManager;
import com.solravel.host.Host;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import stubservers.InMarketServer;

@RunWith(RobolectricTestRunner.class)
public class InMarketTest {

  /**
   * Script line that starts monitoring; nearly every scenario begins with it.
   */
  private static final String START = "call InMarketManagerAndroid.startMonitoring";
  /**
   * Script line for a ranged beacon in the stub server's region with major 7 and minor 9, the
   * values the detection assertions look for.
   */
  private static final String BEACON = "beacon " + InMarketServer.REGION_UUID + " 7 9 -60";

  /** The SDK keeps its state in statics, which outlive an app of an earlier test in this JVM. */
  @Before
  public void freshSdk() throws Exception {
    // Each name is Class#field relative to the SDK package; nulling these singleton fields lets
    // the next access build a new instance for this test's app.
    for (String name : new String[] {"internal.State#instance", "internal.data.M2MSvcConfig#config", "internal.data.DecisionData#instance",
        "internal.geofence.LocationManager#instance", "internal.geofence.LocationManagerState#instance", "internal.beaconservice.BeaconService#instance",
        "internal.beaconservice.data.BeaconStates#instance", "internal.webview.M2MWebView#currentInstance", "internal.util.LocationLogger#instance"}) {
      set("com.nortafen.m2m." + name, null);
    }
    set("com.nortafen.m2m.internal.State#lastInitTime", 0L);
    set("com.nortafen.m2m.internal.geofence.LocationManager#startingUpInThisProcess", false);
    set("com.nortafen.notouch.altbeacon.beacon.BeaconManager#instance", null);
    // tasks an earlier test's app scheduled (a location fallback, a retry) must not run in this one
    for (String name : new String[] {"networkExecutor", "logNetworkExecutor", "executor"}) {
      ((ExecutorService) field("com.nortafen.m2m.internal.util.ExecutorUtil#" + name).get(null)).shutdownNow();
    }
    // These static init methods run after the executors above were shut down; a shut-down
    // ExecutorService rejects new tasks, so the statics must be set up again before the test
    // starts.
    for (String name : new String[] {"com.nortafen.m2m.M2MBeaconMonitor#initStaticFields", "com.nortafen.m2m.internal.M2MServiceUtil#initStaticFields",
        "com.nortafen.m2m.internal.util.ExecutorUtil#initFields"}) {
      // The name splits at # into the class and a no-argument static method, invoked with a null
      // target.
      Method init = Class.forName(name.split("#")[0]).getDeclaredMethod(name.split("#")[1]);
      init.setAccessible(true);
      init.invoke(null);
    }
    // Clears the static maps of geofence watches and location listeners so callbacks registered by
    // an earlier app are not fired in this one.
    for (String name : new String[] {"GeofencingClient#watches", "FusedLocationProviderClient#listeners"}) {
      ((Map<?, ?>) field("com.google.android.gms.location." + name).get(null)).clear();
    }
    set("com.nortafen.m2m.internal.webview.M2MWebView#state", Class.forName("com.nortafen.m2m.internal.webview.M2MWebView$State").getEnumConstants()[0]);
    // Clears the stub server's request log so requests() reports only this test's traffic.
    InMarketServer.requests.clear();
  }

  /**
   * Looks up a possibly private field from a Class#field name and makes it accessible; an unknown
   * class or field throws.
   */
  private static Field field(String name) throws Exception {
    String[] parts = name.split("#");
    Field field = Class.forName(parts[0]).getDeclaredField(parts[1]);
    field.setAccessible(true);
    return field;
  }

  /**
   * Sets a static field, which is why the target object is null.
   */
  private static void set(String name, Object value) throws Exception {
    field(name).set(null, value);
  }

  /**
   * Boots a fresh Host and runs the script lines in order, returning it for inspection.
   */
  private static Host play(String... lines) throws Exception {
    Host host = new Host().boot();
    for (String line : lines) {
      host.run(line);
    }
    return host;
  }

  /**
   * Collects every logged request for one path, one per line; an empty string means none was made,
   * which several tests assert.
   */
  private static String requests(String path) {
    StringBuilder found = new StringBuilder();
    // Iterates over an array copy of the request log rather than the log itself.
    for (String request : InMarketServer.requests.toArray(new String[0])) {
      // The trailing space makes the match exact, so a path that only starts with the given one,
      // such as one with a longer last segment, is not counted.
      if (request.startsWith(path + " ")) {
        found.append(request).append('\n');
      }
    }
    return found.toString();
  }

  @Test
  public void startMonitoringInitsThePublisherAndStartsScanningAndTracking() throws Exception {
    // A 1500 ms wait gives initialisation time to post to the server and start scanning and the
    // tracking alarm.
    play(START, "wait 1500");
    assertTrue(requests("/publisher/init").contains("\"application_uuid\":\"5f3c1a2b-7d4e-4c6f-9a8b-0c1d2e3f4a5b\""));
    assertTrue(M2MBeaconMonitor.isServiceStarted());
    BeaconManager beacons = BeaconManager.getInstanceForApplication(RuntimeEnvironment.getApplication());
    assertTrue(beacons.isAnyConsumerBound());
    // The region id is compared with the lowercased UUID because the parsed identifier prints in
    // lowercase.
    assertEquals(InMarketServer.REGION_UUID.toLowerCase(), beacons.getMonitoredRegions().iterator().next().getId1().toString());
    // The alarm for the tracking receiver shows that location tracking is scheduled.
    assertTrue(alarmFor("AlarmBroadcastReceiver"));
  }

  @Test
  public void enteringAStoreShowsTheEngagementUntilItIsClosed() throws Exception {
    // Page lines fire the engagement's lifecycle callbacks in order; two backs close it, and the
    // final wait lets the dismissal be reported.
    Host host = play(START, "wait 6000", "location 40.7130 -74.0060", "wait 5000", "page finished",
        "page go m2m://interstitial/didFinishPreload", "page go m2m://interstitial/didFinishPrepareToShow",
        "page go m2m://interstitial/didFinishShow", "back", "back", "wait 6500");
    // The location request carries the fix's latitude, 40.7130, which JSON prints as 40.713.
    assertTrue(requests("/location/loc").contains("\"latitude\":40.713"));
    assertTrue(requests("/location/notify").contains("\"location_id\":\"1001\""));
    String out = String.join("\n", host.out);
    // The pattern fixes the order: the engagement screen opens, then showing, then dismissed.
    assertTrue(out, out.matches("(?s).*screen com.nortafen.m2m.internal.webview.M2MWebViewActivity .*event inmarket_showing .*event inmarket_dismissed .*"));
    // Exactly one dismissed event, so closing the engagement reports it once.
    assertEquals(1, host.lines("event inmarket_dismissed").size());
  }

  @Test
  public void withoutAFixTheAppStaysUpAndTheQueuedStoreIsReceivedWhenEntered() throws Exception {
    // Monitoring runs 17 seconds with no fix before the first location arrives, and the app keeps
    // running.
    Host host = play(START, "wait 17000", "location 40.7200 -74.0100", "wait 5000", "page finished");
    assertTrue(requests("/location/notify").contains("\"location_id\":\"1002\""));
    // No decision request is made on this path, yet the store notify is still sent.
    assertEquals("", requests("/advertiser/decision"));
    String out = String.join("\n", host.out);
    // The store's engagement is reported as received before its screen opens.
    assertTrue(out, out.matches("(?s).*event inmarket_received .*screen com.nortafen.m2m.internal.webview.M2MWebViewActivity .*"));
  }

  @Test
  public void aRangedBeaconIsReportedAndItsDetectionReachesJs() throws Exception {
    // The beacon is ranged only after the service has started, and the later location lets the
    // report go out.
    Host host = play(START, "wait 1500", BEACON, "wait 2500", "location 40.7 -74.0", "wait 2000");
    assertTrue(requests("/i-beacon/notify").contains("\"major\":7,\"minor\":9"));
    // Comparing the whole list's text checks that exactly one detection event fired, with this
    // exact payload.
    assertEquals("[event inmarket_detection {\"major\":7,\"minor\":9,\"uuid\":\"" + InMarketServer.REGION_UUID + "\"}]",
        host.lines("event inmarket_detection").toString());
  }

  @Test
  public void stopMonitoringSendsTheStopInitAndStopsScanningAndTracking() throws Exception {
    // The beacon arrives after stopping, so neither a report nor a detection should follow.
    Host host = play(START, "wait 1500", "call InMarketManagerAndroid.stopMonitoring", "wait 1500", BEACON, "wait 2500");
    // Stopping reuses the init endpoint, flagged as stopped.
    assertTrue(requests("/publisher/init").contains("\"stopped\":true"));
    assertFalse(M2MBeaconMonitor.isServiceStarted());
    assertFalse(BeaconManager.getInstanceForApplication(RuntimeEnvironment.getApplication()).isAnyConsumerBound());
    assertFalse(alarmFor("AlarmBroadcastReceiver"));
    assertEquals("", requests("/i-beacon/notify"));
    assertTrue(host.lines("event inmarket_detection").isEmpty());
  }

  @Test
  public void aPushedImpressionRunsItsActions() throws Exception {
    Host host = play(START, "wait 1500");
    JSONObject impression = new JSONObject().put("data", new JSONObject().put("actions", new JSONArray()
        .put(new JSONObject().put("type", "detection_notify").put("info", new JSONObject().put("campaign", "push")))));
    // The push message is a JSON object whose impression holds the actions to run; a parsable one
    // is accepted and true is returned.
    assertTrue(M2MBeaconMonitor.handlePushMessage(new Intent().putExtra("message", new JSONObject().put("impression", impression).toString())));
    // A message that is not JSON is rejected with false.
    assertFalse(M2MBeaconMonitor.handlePushMessage(new Intent().putExtra("message", "not json")));
    // The short wait lets the pushed action run before the events are read.
    host.run("wait 200");
    assertEquals("[event inmarket_detection {\"campaign\":\"push\"}]", host.lines("event inmarket_detection").toString());
  }

  @Test
  public void availableOppsListsTheStoresNearTheUser() throws Exception {
    // A one-element array lets the anonymous listener store the result, since a captured local
    // must be effectively final.
    final JSONObject[] opps = new JSONObject[1];
    M2MListener listener = new M2MListener() {
      @Override
      public void onAvailableOpps(JSONObject json) {
        opps[0] = json;
      }
    };
    Host host = play(START, "wait 1500");
    M2MBeaconMonitor.registerListener(listener);
    // The request is made before any location, and the answer comes once the fix arrives.
    M2MBeaconMonitor.getAvailableOpps();
    host.run("location 40.7131 -74.0061");
    host.run("wait 2000");
    // Two stores are near this fix, and the first listed is the closer store's opportunity.
    JSONArray found = opps[0].getJSONObject("data").getJSONArray("opportunities");
    assertEquals(2, found.length());
    assertEquals("opp-1001", found.getJSONObject(0).getString("impression_id"));
    // An opportunity list carries no actions, unlike a pushed impression.
    assertFalse(opps[0].getJSONObject("data").has("actions"));
  }

  @Test
  public void checkInToAnOppShowsItsEngagementAndAnUnknownOneIsAnError() throws Exception {
    Host host = play(START, "wait 1500");
    // The check-in is made before the fix, so the engagement opens once the location arrives.
    M2MBeaconMonitor.checkInToOpp("opp-1001");
    host.run("location 40.7131 -74.0061");
    host.run("wait 2000");
    assertEquals(1, host.lines("screen com.nortafen.m2m.internal.webview.M2MWebViewActivity").size());
    // Closing the engagement and waiting 6500 ms lets it finish before the second check-in.
    host.run("back");
    host.run("wait 6500");
    // An id the server does not know surfaces as an error event naming it.
    M2MBeaconMonitor.checkInToOpp("unknown");
    host.run("location 40.7131 -74.0061");
    host.run("wait 2000");
    assertTrue(host.lines("event inmarket_error").toString().contains("Unknown opportunity unknown"));
  }

  @Test
  public void actionFactorySkipsUnknownTypesRejectsUntypedActionsAndExpiredInterstitialsDoNotShow() throws Exception {
    Host host = play();
    // An unknown type gives null rather than an exception.
    assertNull(ActionHandler.Type.factoryObject(new JSONObject().put("type", "nope")));
    // Of the two actions, the unknown one is dropped and only the decision handler is kept.
    assertEquals(1, ActionHandler.Type.factory(new JSONArray("[{\"type\":\"nope\"},{\"type\":\"decision\"}]")).size());
    // An action without a type throws, unlike one whose type is unknown.
    try {
      ActionHandler.Type.factoryObject(new JSONObject());
      fail();
    } catch (ActionHandlerFactoryException expected) {
    }
    // An interstitial action whose timestamp and expiration put it past its time is run directly
    // with an app context.
    ActionHandler.Type.factoryObject(new JSONObject("{\"type\":\"display_interstitial\",\"timestamp\":1000,\"expiration\":60}"))
        .setContext(new ActionHandlerContext(RuntimeEnvironment.getApplication())).run();
    host.run("wait 100");
    // The expired engagement reports this error and opens no screen.
    assertTrue(host.lines("event inmarket_error").toString().contains("The available engagement has expired."));
    assertTrue(host.lines("screen").isEmpty());
  }

  @Test
  public void aBeaconSeenAgainWithinItsCooldownIsNotCool() throws Exception {
    play();
    BeaconStates states = BeaconStates.singleton(RuntimeEnvironment.getApplication());
    IBeacon beacon = new IBeacon();
    beacon.setProximityUuid(InMarketServer.REGION_UUID);
    // The first sighting of a region beacon returns true.
    assertTrue(states.ourBeaconSeen(beacon));
    // A copy of that beacon seen straight after falls inside its cooldown and returns false.
    assertFalse(states.ourBeaconSeen(new IBeacon(beacon)));
  }

  @Test
  public void storesAreRefreshedAfterMovingFarOrWhenTheLastRefreshIsOld() throws Exception {
    play();
    UserLocation here = location(40.7130, -74.0060);
    LocationManagerState state = LocationManagerState.singleton(RuntimeEnvironment.getApplication());
    LocationManager manager = LocationManager.singleton(RuntimeEnvironment.getApplication());
    // Records a successful store request here and now, the baseline the rule measures against.
    state.setLastSuccessfulLocationsRequestedAt(here).setLastSuccessfulLocationsRequestTime(System.currentTimeMillis());
    // 0.0005 degrees of latitude, about 55 m, is too little movement to refresh.
    assertFalse(manager.evaluateLocationRefreshRequirement(location(40.7135, -74.0060), false));
    // 0.02 degrees of latitude, about 2.2 km, is far enough to refresh.
    assertTrue(manager.evaluateLocationRefreshRequirement(location(40.7330, -74.0060), false));
    // Backdating the last request by two hours (2 * 3600 * 1000 ms) makes even the nearby fix need
    // a refresh.
    state.setLastSuccessfulLocationsRequestTime(System.currentTimeMillis() - 2 * 3600 * 1000);
    assertTrue(manager.evaluateLocationRefreshRequirement(location(40.7135, -74.0060), false));
  }

  /** Whether an alarm is set for the receiver (the location tracking's wake-up). */
  private static boolean alarmFor(String receiver) {
    // Scans every alarm the shadow alarm manager has scheduled for the app.
    for (ShadowAlarmManager.ScheduledAlarm alarm : Shadows.shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class)).getScheduledAlarms()) {
      // Each alarm is matched by the class name of its intent's target component, so a suffix is
      // enough.
      if (Shadows.shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().endsWith(receiver)) {
        return true;
      }
    }
    return false;
  }

  private static UserLocation location(double latitude, double longitude) {
    // A bare fix with only latitude and longitude set, wrapped as the SDK's location type.
    android.location.Location fix = new android.location.Location("gps");
    fix.setLatitude(latitude);
    fix.setLongitude(longitude);
    return new UserLocation(fix);
  }
}
