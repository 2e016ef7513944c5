/*
 * Exercises the interstitial, rewarded-video and native ad managers by booting a Host, feeding it
 * script lines, and checking the event, callback, view-event and screen lines it records. Script
 * calls pass "@" placeholders for callbacks, and the recorded lines number them, so fetch#1 is a
 * call's first callback and fetch#2 its second. A static queue of pending native ads outlives a
 * test's app, so the native ordering test empties it first.
 */
package com.solravel.facebookads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.ads.MediaView;
import com.solravel.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FacebookAdsTest {

  /**
   * Boots a fresh Host and runs the script lines in order, one at a time, so each step sees the
   * state the earlier ones left; the Host is returned for its recorded output.
   */
  private static Host play(String... lines) throws Exception {
    Host host = new Host().boot();
    for (String line : lines) {
      host.run(line);
    }
    return host;
  }

  /**
   * All event lines come first and then all callback lines, so the result can't show how events
   * and callbacks interleave; only order within each group can be matched.
   */
  private static String events(Host host) {
    return String.join("\n", host.lines("event ")) + "\n" + String.join("\n", host.lines("callback "));
  }

  @Test
  public void interstitialFetchShowDismiss() throws Exception {
    // The first fetch has no placement, and the fetch of p1 before the wait is still loading when
    // the second fetch of p1 arrives.
    Host host = play(
        "call FBInterstitialManagerAndroid.fetch {} @ @",
        "call FBInterstitialManagerAndroid.fetch {\"placement\":\"p1\"} @ @",
        "wait 100",
        "call FBInterstitialManagerAndroid.fetch {\"placement\":\"p1\"} @ @",
        "call FBInterstitialManagerAndroid.show {\"placement\":\"p1\"} @",
        "back");
    String out = events(host);
    // A fetch with an empty options object fails on its second callback rather than throwing.
    assertTrue(out, out.contains("callback FBInterstitialManagerAndroid.fetch#2 [\"missing placement\"]"));
    // The token is the first quoted string on the earliest fetch success line; for example, a line
    // ending ["abc"] splits on quotes to give abc.
    String token = host.lines("callback FBInterstitialManagerAndroid.fetch#1 [\"").get(0).split("\"")[1];
    // The sum of 3 needs that same token on the fetch success lines and the show success line
    // together, such as both p1 fetches and the one show.
    assertEquals(3, host.lines("callback FBInterstitialManagerAndroid.fetch#1 [\"" + token).size()
        + host.lines("callback FBInterstitialManagerAndroid.show#1 [\"" + token).size());
    for (String event : new String[] {"onAdRequested", "onAdLoaded", "onAdPresent", "onAdDismiss"}) {
      assertTrue(event, out.contains("event " + event + " "));
    }
    // Exactly one ad screen opens, and its title names the shown placement, so fetching p1 twice
    // still presents a single screen.
    assertEquals(1, host.lines("screen stubads.AdScreen [\"Audience Network p1\"]").size());
  }

  @Test
  public void rewardedVideoRewardsWhenPlayedToItsEnd() throws Exception {
    Host host = play(
        "call FBRewardedManagerAndroid.fetch {\"placement\":\"r1\"} @ @",
        "wait 100",
        "call FBRewardedManagerAndroid.show {\"placement\":\"r1\"} @",
        "wait 1100",
        "back");
    String out = events(host);
    // The (?s) flag lets .* cross line breaks, so the pattern fixes the order loaded, present,
    // rewarded, dismiss; [^\n]* keeps the currency id on the rewarded line itself.
    assertTrue(out, out.matches("(?s).*onAdLoaded.*onAdPresent.*onAdRewarded [^\\n]*\"currencyId\":\"points\".*onAdDismiss.*"));
  }

  @Test
  public void nativeAdViewLoadsRegistersAndReloads() throws Exception {
    // The media view is mounted before the native ad view, then commands are sent to the native
    // view; reload is followed by a wait so its second load can finish.
    Host host = play(
        "view FBMediaView {}",
        "view FBNativeAdAndroid {\"placement\":\"n1\"}",
        "wait 100",
        "command FBNativeAdAndroid defaultAction",
        "command FBNativeAdAndroid visibilityChanged [true]",
        "command FBNativeAdAndroid abort",
        "command FBNativeAdAndroid reload",
        "wait 100");
    String out = String.join("\n", host.lines("viewevent "));
    // The pattern starts with the first load and ends with a second onAdLoaded, which only the
    // reload after abort can produce.
    assertTrue(out, out.matches("(?s)viewevent onAdLoaded .*onAdImpression.*onAdPresent.*onAdClick.*onAdLeaveApp.*onAdLoaded.*"));
  }

  @Test
  public void eachMediaViewShowsTheNextNativeAdInCreationOrder() throws Exception {
    // native views of earlier tests stay mounted with their ads queued
    FBNativeAdView.sPendingNativeAds.clear();
    Host host = play(
        "view FBNativeAdAndroid {\"placement\":\"p1\"}",
        "view FBMediaView {}",
        "view FBNativeAdAndroid {\"placement\":\"p2\"}",
        "view FBNativeAdAndroid {\"placement\":\"p3\"}",
        "view FBMediaView {}",
        "view FBMediaView {}");
    // Media views are found among the direct children of the activity's content frame, in the
    // order they were added.
    ViewGroup content = host.top().findViewById(android.R.id.content);
    List<String> media = new ArrayList<>();
    for (int i = 0; i < content.getChildCount(); i++) {
      // Each media view shows its ad as a TextView first child whose text is the placement.
      if (content.getChildAt(i) instanceof MediaView) {
        media.add(String.valueOf(((TextView) ((MediaView) content.getChildAt(i)).getChildAt(0)).getText()));
      }
    }
    // The first media view, made after only p1 was queued, takes p1; the next two take p2 and p3,
    // so ads are handed out first-in first-out.
    assertEquals("[p1, p2, p3]", media.toString());
  }

  @Test
  public void showOfAnAdPastItsValidityTearsItDownAndCallsBackNull() throws Exception {
    Host host = play(
        "call FBInterstitialManagerAndroid.fetch {\"placement\":\"p1\"} @ @",
        "wait 100");
    // Advances the main looper's clock by 61 minutes, so the ad loaded during the short wait has
    // aged past its validity before show runs.
    org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(61));
    host.run("call FBInterstitialManagerAndroid.show {\"placement\":\"p1\"} @");
    host.run("call FBInterstitialManagerAndroid.hasAdReady \"p1\" @");
    String out = events(host);
    // The expired ad is not shown; show's success callback receives null instead of a token.
    assertTrue(out, out.contains("callback FBInterstitialManagerAndroid.show#1 [null]"));
    assertTrue(out, out.contains("callback FBInterstitialManagerAndroid.hasAdReady#1 [false]"));
    // No screen line at all confirms the stale ad was torn down rather than presented.
    assertEquals(0, host.lines("screen ").size());
  }
}
