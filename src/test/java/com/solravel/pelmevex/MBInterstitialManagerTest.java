/*
 * Drives an ad SDK's interstitial jobs through a Host script: fetching and showing an ad, clicking
 * out, closing, and failing for an unknown zone. A second fetch during a load, the command bridge
 * page scripts use to create objects and set, get or call on them, and the asset manifest's
 * clean-up are also covered. Most tests boot, wait for the SDK to start, fetch, wait again and
 * show, and then read the ad activity's web view or the Host's event, callback, screen, intent and
 * js lines.
 */
package com.solravel.pelmevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.pelmevex.android.core.AdViewActivity;
import com.pelmevex.android.storagemanager.StorageManagerImpl;
import com.solravel.host.Host;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The pelmevex jobs, driven from the start as the host script drives them. */
@RunWith(RobolectricTestRunner.class)
public class MBInterstitialManagerTest {

  /** AdViewActivity installs a handler that exits the process on any uncaught exception. */
  @After
  public void dropExitHandler() {
    // Clearing the handler after every test keeps a failure in a later test from ending the whole
    // test JVM.
    Thread.setDefaultUncaughtExceptionHandler(null);
  }

  /**
   * Boots, waits for the SDK to start, fetches the interstitial zone, waits for the load, and
   * shows it, leaving the ad activity on top.
   */
  private static Host shown() throws Exception {
    Host host = new Host().boot();
    host.run("wait 1500");
    // Each call passes two callback placeholders; in the recorded lines #1 is the success callback
    // and #2 the failure callback.
    host.run("call MBInterstitialManagerAndroid.fetch {\"placement\":\"interstitial\"} @ @");
    host.run("wait 1500");
    host.run("call MBInterstitialManagerAndroid.show {\"placement\":\"interstitial\"} @");
    return host;
  }

  @Test
  public void fetchShowClickCloseAndUnknownZone() throws Exception {
    Host host = shown();
    // The ad's HTML is read back from the last loadDataWithBaseURL call on the activity's web
    // view.
    String page = shadowOf(((AdViewActivity) host.top()).getWebView()).getLastLoadDataWithBaseURL().data;
    assertTrue(page.contains("mediated ad for interstitial") && page.contains("pelmevex_types"));
    // A click marked local opens an in-app screen, which back then closes.
    host.run("page go mbrix://open?url=http://127.0.0.1:18088/asset/landing&local=true");
    host.run("back");
    // A click without local leaves the app through a VIEW intent, the only intent the test
    // expects.
    host.run("page go mbrix://open?url=http://127.0.0.1:18088/asset/landing");
    host.run("page go mbrix://close");
    // An unknown zone fails the fetch on its failure callback.
    host.run("call MBInterstitialManagerAndroid.fetch {\"placement\":\"nowhere\"} @ @");
    List<String> events = new ArrayList<>();
    for (String line : host.lines("event ")) {
      // The event name is the second space-separated word of each event line.
      events.add(line.split(" ")[1]);
    }
    assertEquals(Arrays.asList("onAdRequested", "onAdLoaded", "onAdPresent", "onAdClick", "onAdDismiss",
        "onAdRequested", "onAdFailed"), events);
    // The first screen is the ad activity and the second the in-app click-out screen opened by the
    // local click.
    assertTrue(host.lines("screen").get(0).startsWith("screen com.pelmevex.android.core.AdViewActivity"));
    assertTrue(host.lines("screen").get(1).startsWith("screen com.pelmevex.android.core.ClickOutActivity"));
    // The third callback line is the failed fetch, after the first fetch's token and the show.
    assertEquals("callback MBInterstitialManagerAndroid.fetch#2 [\"failed\"]", host.lines("callback").get(2));
    assertEquals(Arrays.asList("intent android.intent.action.VIEW http://127.0.0.1:18088/asset/landing"),
        host.lines("intent"));
  }

  @Test
  public void aSecondFetchWhileTheFirstLoadsIsRejectedAndTheFirstResolves() throws Exception {
    Host host = new Host().boot();
    host.run("wait 1500");
    host.run("call MBInterstitialManagerAndroid.fetch {\"placement\":\"interstitial\"} @ @");
    // The second fetch comes before the first has loaded.
    host.run("call MBInterstitialManagerAndroid.fetch {\"placement\":\"interstitial\"} @ @");
    host.run("wait 1500");
    List<String> callbacks = host.lines("callback");
    // The rejection is the first callback to arrive, before the first fetch resolves.
    assertEquals("callback MBInterstitialManagerAndroid.fetch#2 [\"in progress\"]", callbacks.get(0));
    assertTrue(callbacks.get(1).startsWith("callback MBInterstitialManagerAndroid.fetch#1 [\""));
  }

  @Test
  public void pageScriptsCreateSetGetAndCall() throws Exception {
    Host host = shown();
    // The same command object is reused and changed step by step, so the namespace and type stay
    // set for later commands.
    JSONObject command = new JSONObject().put("kind", "Create").put("namespace", "mbrix").put("type", "VideoFuncs")
        .put("index", 3);
    JSONObject created = raise(host, command);
    // Create echoes the index it was given and returns an id for the new object.
    assertEquals(3, created.getInt("index"));
    // SetProperty names the property and passes its value as a named argument.
    command.put("id", created.getString("id")).put("kind", "SetProperty").put("name", "controlStyle")
        .put("arguments", new JSONArray().put(new JSONObject().put("name", "val").put("value", 2)));
    assertTrue(raise(host, command).getBoolean("is_valid"));
    // Changing only the kind turns the command into a read, which returns the stored value as a
    // string.
    assertEquals("2", raise(host, command.put("kind", "GetProperty")).getString("result"));
    command = new JSONObject().put("kind", "Create").put("namespace", "mbrix").put("type", "DelegateFuncs");
    // The new object's id is added to the command, which then calls the named method on it.
    command.put("id", raise(host, command).getString("id")).put("kind", "Method").put("name", "getSession");
    JSONObject session = raise(host, command).getJSONObject("result");
    assertEquals("YOUR_PELMEVEX_APP_ID", session.getString("appid"));
    assertEquals("class com.pelmevex.android.adviewfuncs.DelegateFuncs",
        raise(host, command.put("name", "getClass")).getString("result"));
    // An unknown method is answered as invalid instead of throwing.
    assertFalse(raise(host, command.put("name", "noSuchMethod")).getBoolean("is_valid"));
  }

  /**
   * Raises one command from page script and returns the last js answer line parsed as JSON.
   */
  private static JSONObject raise(Host host, JSONObject command) throws Exception {
    host.run("page js mbx_internal.raiseCommand " + JSONObject.quote(command.toString()));
    List<String> answers = host.lines("js ");
    // The split limit of 3 keeps any spaces inside the JSON answer intact.
    return new JSONObject(answers.get(answers.size() - 1).split(" ", 3)[2]);
  }

  @Test
  public void manifestLoadDeletesAssetsItNoLongerLists() throws Exception {
    // The Host is created but not booted, so asset files can be placed before the manifest loads.
    Host host = new Host();
    File base = StorageManagerImpl.getInstance(RuntimeEnvironment.getApplication()).getAssetBasePath();
    Files.write(new File(base, "old.js").toPath(), "old".getBytes());
    Files.write(new File(base, "mbrix.js").toPath(), "kept".getBytes());
    // Booting loads the manifest; the wait gives it time to finish.
    host.boot().run("wait 1500");
    // A file the manifest no longer lists is deleted, while a listed one stays.
    assertFalse(new File(base, "old.js").exists());
    assertTrue(new File(base, "mbrix.js").exists());
  }
}
