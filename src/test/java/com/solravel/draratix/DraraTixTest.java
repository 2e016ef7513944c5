/*
 * Plays the DraraTix JS modules through Host script lines and checks the printed output as a
 * whole. Regexes with (?s) match across lines and require events and callbacks in order. The
 * rewarded module depends on the interstitial module's setup call to set up the SDK.
 */
package com.solravel.draratix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.ConnectivityManager;

import com.solravel.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class DraraTixTest {

  /**
   * A setup with a non-empty distributor id, which the SDK needs before fetches load.
   */
  private static final String SETUP = "call HMInterstitialManagerAndroid.setup {\"distributorId\":\"d1\",\"userId\":\"u1\"}";

  /**
   * Runs each script line in turn, and Host settles the app after every line.
   */
  private static Host play(String... lines) throws Exception {
    Host host = new Host().boot();
    for (String line : lines) {
      host.run(line);
    }
    return host;
  }

  @Test
  public void interstitialSetupFetchShowDismiss() throws Exception {
    Host host = play(SETUP, "wait 50",
        "call HMInterstitialManagerAndroid.fetch {\"placement\":\"p1\"} @ @", "wait 50",
        "call HMInterstitialManagerAndroid.show {\"placement\":\"p1\"} @", "back");
    String out = String.join("\n", host.out);
    // The order must be loaded event, fetch resolve with a token, show callback with the same kind
    // of token, present, the ad screen titled "DraraTix p1", and then dismiss.
    assertTrue(out, out.matches("(?s).*event onAdLoaded .*callback HMInterstitialManagerAndroid.fetch#1 \\[\"\\w+\"\\]"
        + ".*callback HMInterstitialManagerAndroid.show#1 \\[\"\\w+\"\\].*event onAdPresent .*screen stubads.AdScreen \\[\"DraraTix p1\"\\].*event onAdDismiss .*"));
  }

  @Test
  public void rewardedWaitsForTheInterstitialModuleToSetTheSdkUp() throws Exception {
    // The first setup has an empty distributor id, so the rewarded fetch that follows rejects with
    // "warming up". After SETUP, the second fetch loads and the show plays for 1100 ms before
    // back.
    Host host = play(
        "call HMInterstitialManagerAndroid.setup {\"distributorId\":\"\",\"userId\":\"u1\"}", "wait 50",
        "call HMRewardedManagerAndroid.fetch {\"placement\":\"r1\"} @ @", SETUP, "wait 50",
        "call HMRewardedManagerAndroid.fetch {\"placement\":\"r1\"} @ @", "wait 50",
        "call HMRewardedManagerAndroid.show {\"placement\":\"r1\"} @", "wait 1100", "back");
    String out = String.join("\n", host.out);
    // fetch#2 is the reject callback of the first rewarded fetch, and it must come before the load
    // event of the second fetch.
    assertTrue(out, out.matches("(?s).*callback HMRewardedManagerAndroid.fetch#2 \\[\"warming up\"\\].*event onAdLoaded .*event onAdPresent "
        + ".*event onAdRewarded [^\\n]*\"amount\":10.*event onAdDismiss .*"));
  }

  @Test
  public void loadFailureReachesJsAsDismissAndRejection() throws Exception {
    Host host = play(SETUP, "wait 50");
    ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    // With no active network, the next fetch fails to load.
    Shadows.shadowOf(connectivity).setActiveNetworkInfo(null);
    host.run("call HMInterstitialManagerAndroid.fetch {\"placement\":\"p1\"} @ @");
    host.run("wait 50");
    // The prefix ends in a space so that only the exact event name matches. The failed load
    // reaches JS as one dismiss event plus the fetch's reject callback.
    assertEquals(1, host.lines("event onAdDismiss ").size());
    assertEquals("[callback HMInterstitialManagerAndroid.fetch#2 [\"failed\"]]", host.lines("callback ").toString());
  }
}
