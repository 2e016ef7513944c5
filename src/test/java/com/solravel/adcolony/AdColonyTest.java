/*
 * Plays script lines against a booted Host to exercise the AdColony bridge: interstitial fetch,
 * show and dismiss, the no-fill path, expiry of a loaded ad, test-placement substitution, and the
 * ACNativeAdView component. Most checks join all recorded output and match one regular expression,
 * so they fix the order of events and callbacks without pinning their full payloads.
 */
package com.solravel.adcolony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.adcolony.sdk.AdColonyInterstitial;
import com.solravel.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AdColonyTest {

  /**
   * This placement fills and is shown on the ad screen, whereas the placement "unknown" gets no
   * fill.
   */
  private static final String ZONE = "vz06e8c32a037749699e7050";

  /**
   * Runs each line in order on a freshly booted Host and returns the Host for inspection.
   */
  private static Host play(String... lines) throws Exception {
    Host host = new Host().boot();
    for (String line : lines) {
      host.run(line);
    }
    return host;
  }

  @Test
  public void interstitialFetchShowDismissInAConfiguredZone() throws Exception {
    Host host = play(
        "call ACInterstitialManagerAndroid.fetch {\"placement\":\"" + ZONE + "\"} @ @",
        "wait 100",
        "call ACInterstitialManagerAndroid.show {\"placement\":\"" + ZONE + "\"} @",
        "back",
        "call ACInterstitialManagerAndroid.fetch {\"placement\":\"unknown\"} @ @",
        "wait 100");
    String out = String.join("\n", host.out);
    // A fetch callback with a word token, then show, present, the ad screen for ZONE and dismiss
    // must all come before the unknown fetch fails with Ad not filled and calls back "no fill".
    assertTrue(out, out.matches("(?s).*event onAdRequested .*event onAdLoaded .*callback ACInterstitialManagerAndroid.fetch#1 \\[\"(\\w+)\"\\]"
        + ".*callback ACInterstitialManagerAndroid.show#1 \\[\"\\w+\"\\].*event onAdPresent .*screen stubads.AdScreen \\[\"AdColony " + ZONE + "\"\\]"
        + ".*event onAdDismiss .*event onAdFailed [^\\n]*Ad not filled.*callback ACInterstitialManagerAndroid.fetch#2 \\[\"no fill\"\\].*"));
  }

  @Test
  public void expiringAdLeavesTheReserveAndTestPlacementIsUsedWhenShowTestAds() throws Exception {
    Host host = play(
        "call ACInterstitialManagerAndroid.fetch {\"placement\":\"main\",\"showTestAds\":true} @ @",
        "wait 100",
        "call ACInterstitialManagerAndroid.hasAdReady \"main\" @");
    // Idling the main looper for AdColonyInterstitial.EXPIRY_MS lets the loaded ad expire, so the
    // second hasAdReady answers false.
    Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AdColonyInterstitial.EXPIRY_MS));
    host.run("call ACInterstitialManagerAndroid.hasAdReady \"main\" @");
    // With showTestAds set, the fetch for main loads in ZONE rather than in main.
    assertTrue(host.lines("event onAdLoaded ").get(0).contains("\"adPlacement\":\"" + ZONE + "\""));
    // Exactly one expiry event is sent for the one loaded ad.
    assertEquals(1, host.lines("event onAdAExpired ").size());
    // Each answer comes through callback #1 of its own call: true before expiry and false after
    // it.
    assertEquals("[callback ACInterstitialManagerAndroid.hasAdReady#1 [true], callback ACInterstitialManagerAndroid.hasAdReady#1 [false]]",
        host.lines("callback ACInterstitialManagerAndroid.hasAdReady").toString());
  }

  @Test
  public void nativeAdViewPlaysOpensAndCloses() throws Exception {
    Host host = play(
        "view ACNativeAdView {\"placement\":\"vze4675ec2638048a789\"}",
        "wait 1100",
        "click AdColony vze4675ec2638048a789",
        "back");
    String out = String.join("\n", host.out);
    assertTrue(out, out.matches("(?s).*viewevent onAdComplete .*viewevent onAdPresent .*screen stubads.AdScreen .*viewevent onAdDismiss .*"));
    // The manager is built with a null argument only to read the event names it exports.
    assertTrue(new ACNativeAdViewManager(null).getExportedCustomDirectEventTypeConstants().keySet().containsAll(
        java.util.Arrays.asList("onAdComplete", "onAdImpression")));
  }
}
