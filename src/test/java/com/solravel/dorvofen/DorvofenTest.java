/*
 * End-to-end tests that boot a Host against a local test server and drive the ad SDK through the
 * host's text commands or directly through its public ad classes. They assert on recorded host
 * lines, the server's request log, listener calls, cached files and the SQLite event table.
 * Asynchronous work is waited out by polling: await runs the host in 100 ms steps until a
 * condition holds. Other tests check the startup checks, the response parsers' error messages and
 * the cache size bounds.
 */
package com.solravel.dorvofen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.dorvofen.advertising.PwAdLoader;
import com.dorvofen.advertising.PwAdvertisingModule;
import com.dorvofen.advertising.PwLandingPageAd;
import com.dorvofen.advertising.PwNativeAd;
import com.dorvofen.advertising.PwVideoInterstitialAd;
import com.dorvofen.advertising.internal.AdResponse;
import com.dorvofen.advertising.internal.AdResponseException;
import com.dorvofen.advertising.internal.NativeAdResponse;
import com.dorvofen.advertising.internal.cache.DorvofenAdsCache;
import com.dorvofen.core.AnalyticsUtils;
import com.dorvofen.core.PwCoreModule;
import com.dorvofen.core.internal.CoreService;
import com.dorvofen.core.internal.Event;
import com.solravel.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import stubservers.DorvofenServer;

/** The dorvofen ad and core jobs, from the start, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class DorvofenTest {
  /**
   * Filled by record's proxies in call order; tests sort it or search it.
   */
  private final List<String> calls = new ArrayList<>();

  /** A listener of the given type that records each call as "method arg1". */
  @SuppressWarnings("unchecked")
  private <T> T record(Class<T> type) {
    // Each call to any method of the interface becomes one string and returns null; for example,
    // onSuccess with a list of ads becomes onSuccess followed by their titles.
    return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
      // Only the second argument is kept. A call with zero or one argument records just the method
      // name, and trim removes the trailing space.
      Object arg = args != null && args.length > 1 ? args[1] : "";
      if (arg instanceof List) {
        // A list argument is turned into the ads' titles, so assertions compare plain strings.
        arg = ((List<PwNativeAd>) arg).stream().map(PwNativeAd::getAdTitle).collect(Collectors.toList());
      }
      calls.add((method.getName() + " " + arg).trim());
      return null;
    });
  }

  /** Lets the app run until the condition holds, for at most five seconds. */
  private static void await(Host host, BooleanSupplier condition) throws Exception {
    // 50 rounds of 100 ms give the five seconds. The condition is checked once more after the
    // loop, so a timeout fails here.
    for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) {
      host.run("wait 100");
    }
    assertTrue(condition.getAsBoolean());
  }

  private static String event(String line) {
    // Cuts at the first space from index 6 on, which keeps the first two words: "event onAdLoaded
    // {...}" gives "event onAdLoaded". A line with no later space makes indexOf return -1, and
    // substring then throws.
    return line.substring(0, line.indexOf(' ', 6));
  }

  @Test
  public void interstitialLoadsShowsDismissesAndRejectsAServerError() throws Exception {
    Host host = new Host().boot();
    host.run("call PWRewardedManagerAndroid.setTargeting {\"userId\":\"i1\"}");
    host.run("call PWInterstitialManagerAndroid.fetch {\"placement\":\"1234\"} @ @");
    // One callback line means the first fetch has answered.
    await(host, () -> host.lines("callback").size() == 1);
    host.run("call PWInterstitialManagerAndroid.show {\"placement\":\"1234\"} @");
    assertTrue(host.lines("screen").get(0).startsWith("screen com.dorvofen.advertising.internal.PwAdActivity"));
    host.run("click Close");
    host.run("call PWInterstitialManagerAndroid.fetch {\"placement\":\"abc\"} @ @");
    // Three callbacks: the first fetch, the show, and the failing fetch.
    await(host, () -> host.lines("callback").size() == 3);
    List<String> events = new ArrayList<>();
    host.lines("event").forEach(line -> events.add(event(line)));
    assertEquals("[event onAdRequested, event onAdLoaded, event onAdPresent, event onAdDismiss, event onAdRequested, "
        + "event onAdFailed]", events.toString());
    // The failing fetch is the manager's second fetch, so it is numbered fetch#2 even though a
    // show came in between.
    assertEquals("callback PWInterstitialManagerAndroid.fetch#2 [\"failed\"]", host.lines("callback").get(2));
  }

  @Test
  public void rewardedVideoIsCachedPlayedAndRewardedUntilNoViewsRemain() throws Exception {
    Host host = new Host().boot();
    host.run("call PWRewardedManagerAndroid.setTargeting {\"userId\":\"r1\"}");
    // Three shows of the same placement. Each waits until it ends in a dismiss or a failed show,
    // so they run one after another.
    for (int i = 1; i <= 3; i++) {
      int shows = i;
      host.run("call PWRewardedManagerAndroid.show {\"placement\":\"4321\"} @");
      await(host, () -> host.lines("event onAdDismiss").size() + host.lines("event onAdFailedShow").size() == shows);
    }
    List<String> rewards = host.lines("event onAdRewarded");
    // Two views were allowed: the first two shows reward and dismiss, and the third fails to show.
    assertEquals(2, rewards.size());
    // The first reward reports one remaining view and the second reports zero.
    assertTrue(rewards.get(0), rewards.get(0).contains("\"amount\":40") && rewards.get(0).contains("\"currencyId\":\"coins\"")
        && rewards.get(0).contains("\"remainingViews\":1"));
    assertTrue(rewards.get(1).contains("\"remainingViews\":0"));
    assertEquals(2, host.lines("event onAdDismiss").size());
    assertEquals(1, host.lines("event onAdFailedShow").size());
    // The video was kept in the app's cache directory under its file name.
    assertTrue(new File(host.top().getDir("DorvofenAdsCache", 0), "cr432136.mp4").exists());
    // The server saw a POST to the attribute endpoint during the run.
    assertTrue(DorvofenServer.requests.contains("POST /v3/attribute"));
  }

  @Test
  public void nativeAdsLoadBindClickAndTrackImpressions() throws Exception {
    Host host = new Host().boot();
    Activity activity = host.top();
    PwNativeAd ad = PwNativeAd.getInstance(activity, "555");
    ad.setListener(record(PwNativeAd.PwNativeAdListener.class));
    ad.load();
    // Loads three ads for a second zone at the same time, and both listeners report into calls.
    PwAdLoader.loadNativeAds(activity, "556", 3, record(PwAdLoader.PwAdLoaderListener.class));
    await(host, () -> calls.size() == 2);
    // The two loads finish in either order, so the calls are sorted before comparing.
    calls.sort(null);
    assertEquals("[nativeAdDidLoad, onSuccess [Zone 556 ad 1, Zone 556 ad 2, Zone 556 ad 3]]", calls.toString());
    // The generic news-feed view is filled from the loaded ad, starting with its title.
    View view = PwNativeAd.GenericViews.getNewsFeedView(activity, ad);
    assertEquals("Zone 555 ad 1", ((TextView) view.findViewById(com.dorvofen.advertising.R.id.textViewAdTitle)).getText());
    // Clicking the call-to-action must open the ad's click URL as a VIEW intent and send an
    // impression for zone 555 ad 1.
    view.findViewById(com.dorvofen.advertising.R.id.buttonCta).performClick();
    await(host, () -> host.lines("intent").size() == 1
        && DorvofenServer.requests.contains("GET /track?event=impression&zone=555&ad=1"));
    assertEquals("intent android.intent.action.VIEW http://127.0.0.1:18087/click?zone=555&ad=1", host.lines("intent").get(0));
  }

  @Test
  public void landingPageLoadsAndShowsThroughTheAdActivity() throws Exception {
    Host host = new Host().boot();
    PwLandingPageAd page = PwLandingPageAd.getInstance(host.top(), "777");
    page.setListener(record(PwLandingPageAd.PwPageAdListener.class));
    page.load();
    await(host, () -> calls.size() == 1);
    page.show();
    // Waits for the page's impression request before going back.
    await(host, () -> DorvofenServer.requests.contains("GET /track?event=impression&zone=777"));
    host.run("back");
    // The first screen line shows that the page was displayed in the ad activity.
    assertTrue(host.lines("screen").get(0).startsWith("screen com.dorvofen.advertising.internal.PwAdActivity"));
    // The listener saw exactly the load and then the close.
    assertEquals("[pageDidLoad, pageDidClose]", calls.toString());
  }

  @Test
  public void videoInterstitialLoadsPlaysAndCloses() throws Exception {
    Host host = new Host().boot();
    PwVideoInterstitialAd video = PwVideoInterstitialAd.getInstance(host.top(), "888");
    video.setListener(record(PwVideoInterstitialAd.PwVideoInterstitialAdListener.class));
    video.load();
    await(host, () -> calls.contains("videoInterstitialDidLoad"));
    video.show();
    await(host, () -> calls.contains("videoInterstitialDidClose"));
    // The ad activity's screen offered a Close control.
    assertTrue(host.lines("screen").get(0).startsWith("screen com.dorvofen.advertising.internal.PwAdActivity [\"Close\"]"));
    assertTrue(calls.toString(), calls.contains("videoInterstitialDidLoad") && calls.contains("onCacheCompleted")
        && calls.get(calls.size() - 1).equals("videoInterstitialDidClose"));
    // The completion request carries an empty user id, because no targeting was set in this test.
    assertTrue(DorvofenServer.requests.contains("GET /track?zone=888&user_id=&event=complete"));
    // the precache stream was read to its end and closed, and its url left the precache list
    Field precaching = Class.forName("com.dorvofen.advertising.internal.cache.PrecacheRunnable").getDeclaredField("precacheList");
    // The field is static, so get takes null.
    precaching.setAccessible(true);
    assertEquals("[]", String.valueOf(precaching.get(null)));
  }

  @Test
  public void analyticsEventsArePostedAndDeletedAndAFailedPostKeepsThem() throws Exception {
    // Cleared before boot so that only this test's posts are counted.
    DorvofenServer.requests.clear();
    Host host = new Host().boot();
    // Startup is expected to post events twice and leave the event table empty.
    BooleanSupplier posted = () -> DorvofenServer.requests.stream().filter("POST /analytics/events"::equals).count() == 2;
    await(host, () -> posted.getAsBoolean() && storedEvents(host) == 0);
    DorvofenServer.requests.clear();
    // Adds one event whose post is expected to fail, so it must stay in the table.
    AnalyticsUtils.addEvent(host.top(), new Event("http://127.0.0.1:18087/analytics", "{}", "s1"));
    await(host, () -> DorvofenServer.requests.contains("POST /analytics/events"));
    // Gives the failed post time to finish before counting; one event remains stored.
    host.run("wait 200");
    assertEquals(1, storedEvents(host));

    Robolectric.buildService(CoreService.class).create().destroy();
    // After a broadcast reporting a connected Wi-Fi network, the stored event must be sent and
    // deleted.
    NetworkInfo connected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
    host.top().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
        .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, connected));
    await(host, () -> storedEvents(host) == 0);
  }

  private static long storedEvents(Host host) {
    // Opens the SDK's database file directly with flags 0, which means read-write, and closes it
    // after counting.
    SQLiteDatabase db = SQLiteDatabase.openDatabase(host.top().getDatabasePath("dorvofen_core.db").getPath(), null, 0);
    try {
      return DatabaseUtils.queryNumEntries(db, "event");
    } finally {
      db.close();
    }
  }

  @Test
  public void advertisingModuleValidatesTheManifestAndSaysSo() throws Exception {
    Host host = new Host().boot();
    // The advertising module shows this toast once its setup check has passed.
    await(host, () -> "PwAdvertising module was set up properly!".equals(ShadowToast.getTextOfLatestToast()));
    // On the first boot, both modules count as freshly installed.
    assertTrue(PwCoreModule.getInstance().isFreshModuleInstall() && PwAdvertisingModule.getInstance().isFreshModuleInstall());
    // started again: each module finds its own version recorded, so neither is fresh or updated
    new Host().boot();
    assertFalse(PwCoreModule.getInstance().isFreshModuleInstall() || PwCoreModule.getInstance().isModuleUpdated()
        || PwAdvertisingModule.getInstance().isFreshModuleInstall() || PwAdvertisingModule.getInstance().isModuleUpdated());
  }

  @Test
  public void coreSetupCheckFailsTheStartWithoutTheInternetPermission() {
    Host host = new Host();
    // Denies INTERNET on the application's shadow before boot, so the core setup check runs
    // without it.
    Shadows.shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.INTERNET);
    try {
      host.boot();
      // Reaching this line means boot did not throw.
      fail();
    } catch (IllegalStateException e) {
      // Only the missing-permission text is checked; the rest of the message may vary.
      assertTrue(e.getMessage(), e.getMessage().contains("#Missing internet permission."));
    }
  }

  @Test
  public void parsersRejectErrorAnswersAndWrongAdTypes() {
    // Each case pairs an input with the expected exception message. The second case goes to the
    // native parser and the others to the generic one.
    String[][] cases = {
        {"{\"error\":\"no fill\"}", "no fill"},
        {"{\"adtype\":\"Banner\",\"adtitle\":\"t\"}", "adtype missing or wrong for native ad"},
        {" ", "Server returned an empty response."}};
    for (int i = 0; i < cases.length; i++) {
      try {
        // Index 1 is the adtype case, which only the native-ad parser checks.
        if (i == 1) {
          new NativeAdResponse.NativeAdResponseBuilder().buildFromString(cases[i][0]);
        } else {
          new AdResponse.AdResponseBuilder().buildFromString(cases[i][0]);
        }
        // Passing the parser without an exception fails the case and names its input.
        fail(cases[i][0]);
      } catch (AdResponseException e) {
        assertEquals(cases[i][1], e.getMessage());
      }
    }
  }

  @Test
  public void cacheSizeIsClampedToItsBounds() throws Exception {
    Activity activity = new Host().boot().top();
    // Pairs of requested and expected size in bytes, where << 20 multiplies by 1 MiB. 3000 MiB is
    // lowered to 2000 MiB, 1 MiB is raised to 50 MiB, and 0 stays 0.
    long[][] sizes = {{3000L << 20, 2000L << 20}, {1L << 20, 50L << 20}, {0, 0}};
    for (long[] size : sizes) {
      DorvofenAdsCache.getDorvofenVideoCache(activity).cleanUp();
      DorvofenAdsCache cache = DorvofenAdsCache.getDorvofenVideoCache(activity);
      cache.configureCache(size[0]);
      // Zero is not raised to the 50 MiB floor, so a zero request is kept as it is.
      assertEquals(size[1], cache.getCacheSize());
    }
  }
}
