/*
 * Runs the interstitial and rewarded ad modules through Host script commands and checks the
 * recorded events and callbacks. The interstitial test covers load, show, close and a placement
 * that fails. The rewarded test covers a test ad that rewards on close. It then ages a queued ad
 * by rewriting its private creation time through reflection and asks whether the ad is still
 * ready.
 */
package com.solravel.presage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solravel.ads.AdInstance;
import com.solravel.ads.AdModule;
import com.solravel.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Date;

/** The interstitial and rewarded modules, driven from the start as a host script drives them. */
@RunWith(RobolectricTestRunner.class)
public class PresageManagersTest {

  @Test
  public void interstitialLoadsShowsClosesAndReportsErrors() throws Exception {
    Host host = new Host().boot();
    host.run("call OPInterstitialManagerAndroid.fetch {\"placement\":\"12345\"} @ @");
    host.run("wait 400");
    // The first quoted string of the callback line is the token: for example, ["t1"] gives t1. The
    // loaded event must carry the same token.
    String token = host.lines("callback OPInterstitialManagerAndroid.fetch#1").get(0).split("\"")[1];
    assertTrue(host.lines("event onAdLoaded").get(0).contains(token));
    host.run("call OPInterstitialManagerAndroid.show {\"placement\":\"12345\"} @");
    // show opens the activity at once, with no wait needed.
    assertEquals("screen io.presage.interstitial.InterstitialActivity []", host.lines("screen").get(0));
    assertEquals(1, host.lines("event onAdPresent").size());
    host.run("page go mraid://close");
    assertEquals(1, host.lines("event onAdDismiss").size());

    host.run("call OPInterstitialManagerAndroid.fetch {\"placement\":\"level_up\"} @ @");
    host.run("wait 400");
    // Placement "level_up" is expected to fail, with errorCode 0 and a "failed" callback.
    assertTrue(host.lines("event onAdFailed").get(0).contains("\"errorCode\":0"));
    assertEquals("callback OPInterstitialManagerAndroid.fetch#2 [\"failed\"]", host.lines("callback OPInterstitialManagerAndroid.fetch#2").get(0));
  }

  @Test
  public void rewardedTestAdRewardsOnCloseAndAgesOutAfterFourHours() throws Exception {
    Host host = new Host().boot();
    host.run("call OPRewardedManagerAndroid.fetch {\"placement\":\"bonus\",\"showTestAds\":true} @ @");
    host.run("wait 400");
    // With showTestAds set, the loaded ad reports placement 00000, not bonus.
    assertTrue(host.lines("event onAdLoaded").get(0).contains("\"adPlacement\":\"00000\""));
    host.run("call OPRewardedManagerAndroid.show {\"placement\":\"bonus\"} @");
    // Going back closes the ad, which should raise both the reward and the dismiss.
    host.run("back");
    String reward = host.lines("event onAdRewarded").get(0);
    assertTrue(reward.contains("\"currencyId\":\"coins\"") && reward.contains("\"amount\":\"10\""));
    assertEquals(1, host.lines("event onAdDismiss").size());

    host.run("call OPRewardedManagerAndroid.fetch {\"placement\":\"bonus\"} @ @");
    host.run("wait 400");
    AdModule module = host.module("OPRewardedManagerAndroid");
    // Ages are absolute, not cumulative: at 3 h the ad must still count as ready, and at 4 h plus
    // 1 s it must not.
    age(module, 3 * 60 * 60 * 1000);
    host.run("call OPRewardedManagerAndroid.hasAdReady \"bonus\" @");
    age(module, 4 * 60 * 60 * 1000 + 1000);
    host.run("call OPRewardedManagerAndroid.hasAdReady \"bonus\" @");
    assertEquals("callback OPRewardedManagerAndroid.hasAdReady#1 [true]", host.lines("callback OPRewardedManagerAndroid.hasAdReady").get(0));
    assertEquals("callback OPRewardedManagerAndroid.hasAdReady#1 [false]", host.lines("callback OPRewardedManagerAndroid.hasAdReady").get(1));
  }

  /**
   * Marks every ad queued under "bonus" as created ms before now, through the private getQueue and
   * mCreated. Each call overwrites the previous one, so the ages do not add up.
   */
  private static void age(AdModule module, long ms) throws Exception {
    Method queue = AdModule.class.getDeclaredMethod("getQueue", String.class);
    Field created = AdInstance.class.getDeclaredField("mCreated");
    queue.setAccessible(true);
    created.setAccessible(true);
    for (Object ad : (Collection<?>) queue.invoke(module, "bonus")) {
      created.set(ad, new Date(System.currentTimeMillis() - ms));
    }
  }
}
