/*
 * End-to-end tests that boot a Host, drive the SDK with text commands such as call, wait, page and
 * click, and read what it emitted through host.lines by line prefix. Each test boots its own host.
 * Several tests use SDK classes directly instead of the script layer. These cover a banner bound
 * to a parent layout, the consent manager with a ServiceClient call to a loopback server that
 * refuses it, and an ad provider working through a two-ad list.
 */
package com.solravel.displayio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.calsavex.ads.AdProvider;
import com.calsavex.ads.AdRequest;
import com.calsavex.ads.BannerPlacement;
import com.calsavex.ads.Controller;
import com.calsavex.ads.ServiceClient;
import com.calsavex.ads.ads.Ad;
import com.calsavex.ads.ads.AdUnit;
import com.calsavex.ads.ads.BannerAdContainer;
import com.calsavex.ads.consent.ConsentIManager;
import com.calsavex.ads.consent.ConsentState;
import com.calsavex.ads.exceptions.DioSdkException;
import com.calsavex.ads.listeners.AdLoadListener;
import com.calsavex.ads.listeners.AdRequestListener;
import com.calsavex.ads.listeners.ServiceResponseListener;
import com.solravel.host.Host;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.LinkedList;

/** The display.io modules and SDK jobs, driven from the start as a host script drives them. */
@RunWith(RobolectricTestRunner.class)
public class DisplayioTest {

  /**
   * Returns the booted host after a 300 ms wait, so startup work has run before a test issues its
   * first command.
   */
  private static Host boot() throws Exception {
    Host host = new Host().boot();
    host.run("wait 300");
    return host;
  }

  @Test
  public void interstitialLoadsShowsClicksClosesAndRejectsUnknownPlacement() throws Exception {
    Host host = boot();
    // Callback lines are numbered, so this fetch's reply is read below as fetch#1.
    host.run("call DIInterstitialManagerAndroid.fetch {\"placement\":\"3801\"} @ @");
    host.run("wait 300");
    // The page is reported as finished loading before the fetch reply and the onAdLoaded event are
    // read.
    host.run("page finished");
    // Takes the first double-quoted value from the callback line, for example abc from a line
    // ending in ["abc"]. onAdLoaded must carry the same token.
    String token = host.lines("callback DIInterstitialManagerAndroid.fetch#1").get(0).split("\"")[1];
    assertTrue(host.lines("event onAdLoaded").get(0).contains(token));
    host.run("call DIInterstitialManagerAndroid.show {\"placement\":\"3801\"} @");
    assertTrue(host.lines("screen").get(0).startsWith("screen com.calsavex.ads.DioActivity"));
    assertEquals(1, host.lines("event onAdPresent").size());
    // The 1100 ms wait comes before the page navigation that the test expects to be reported as a
    // click.
    host.run("wait 1100");
    // Navigating the shown page yields one onAdClick event and a VIEW intent for the same URL.
    host.run("page go https://advertiser.example/offer/1");
    assertEquals(1, host.lines("event onAdClick").size());
    assertEquals("intent android.intent.action.VIEW https://advertiser.example/offer/1", host.lines("intent").get(0));
    host.run("click Close");
    assertEquals(1, host.lines("event onAdDismiss").size());

    // An unknown placement is refused, and the failure reply says rejected placement.
    host.run("call DIInterstitialManagerAndroid.fetch {\"placement\":\"9999\"} @ @");
    assertEquals("callback DIInterstitialManagerAndroid.fetch#2 [\"rejected placement\"]",
        host.lines("callback DIInterstitialManagerAndroid.fetch#2").get(0));
  }

  @Test
  public void rewardedVideoPlaysAndRewards() throws Exception {
    Host host = boot();
    host.run("call DIRewardedManagerAndroid.fetch {\"placement\":\"3802\"} @ @");
    // The 500 ms wait lets the fetch finish before show is called.
    host.run("wait 500");
    host.run("call DIRewardedManagerAndroid.show {\"placement\":\"3802\"} @");
    assertTrue(host.lines("screen").get(0).contains("\"Install\""));
    // The 3200 ms wait lets the rewarded video play far enough for the reward event to appear.
    host.run("wait 3200");
    String reward = host.lines("event onAdRewarded").get(0);
    assertTrue(reward.contains("\"currencyId\":\"coin\"") && reward.contains("\"amount\":5"));
    host.run("click Close");
    assertEquals(1, host.lines("event onAdDismiss").size());
  }

  @Test
  public void bannerBoundToParentShowsWithItsImpression() throws Exception {
    Host host = boot();
    // The cast requires placement 3803 to be a banner placement among those loaded at startup.
    final BannerPlacement placement = (BannerPlacement) Controller.getInstance().getPlacement("3803");
    final AdRequest request = placement.newAdRequest();
    // The container layout is placed inside a new RelativeLayout added to the activity's content
    // view, so it is attached when the ad binds.
    final RelativeLayout parent = BannerAdContainer.getAdView(host.top());
    RelativeLayout screen = new RelativeLayout(host.top());
    screen.addView(parent);
    ((ViewGroup) host.top().findViewById(android.R.id.content)).addView(screen);
    // Listener chain: a received ad gets a load listener and is loaded, and once it has loaded,
    // the placement's banner container for this request id binds into parent.
    request.setAdRequestListener(new AdRequestListener() {
      @Override public void onAdReceived(AdProvider provider) {
        provider.setAdLoadListener(new AdLoadListener() {
          @Override public void onLoaded(Ad ad) {
            placement.getBannerContainer(host.top(), request.getId()).bindTo(parent);
          }
          @Override public void onFailedToLoad() {}
        });
        try {
          provider.loadAd();
        } catch (DioSdkException e) {
          // A DioSdkException from loadAd becomes an AssertionError, so the test fails if loading
          // throws.
          throw new AssertionError(e);
        }
      }
      @Override public void onNoAds() {}
    });
    request.requestAd();
    host.run("wait 300");
    host.run("page finished");
    host.run("wait 100");
    // Binding adds exactly one child to parent, and the ad reports that it was shown.
    assertEquals(1, parent.getChildCount());
    assertTrue(request.getAdProvider().getAd().wasShown());
  }

  @Test
  public void consentIsStoredAndFlushedOnce() throws Exception {
    Host host = boot();
    ConsentIManager consent = Controller.getInstance().getConsentManager();
    // Sets the state, the wording shown to the user and a change timestamp.
    consent.set(ConsentState.GRANTED, "ads fund this app", 1234L);
    JSONObject flushed = consent.getAndFlush();
    assertEquals("GRANTED", flushed.getString("state"));
    assertEquals("ads fund this app", flushed.getString("wording"));
    assertEquals(1234L, flushed.getLong("lastChangedTs"));
    // The second flush carries only the state with changed false, so wording and timestamp go out
    // once per change.
    assertEquals("{\"state\":\"GRANTED\",\"changed\":false}", consent.getAndFlush().toString());
    // A new manager reads GRANTED back, so the state was stored, not just held in memory.
    assertEquals(ConsentState.GRANTED, new ConsentIManager(host.top()).getState());
    consent.set(ConsentState.DENIED, "no thanks", 5678L);
    // the server refuses an ad call for a placement it doesn't have: the change is sent again
    new ServiceClient("http://127.0.0.1:18086/srv").requestAds("6494", "9999", new JSONObject(),
        (ServiceResponseListener) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] {ServiceResponseListener.class}, (proxy, method, args) -> null));
    // The 300 ms wait lets the request fail and its callback run. keepUnsentConsent then hands the
    // DENIED change back, so this flush still has its wording.
    host.run("wait 300");
    assertEquals("no thanks", consent.getAndFlush().getString("wording"));
    SharedPreferences iab = PreferenceManager.getDefaultSharedPreferences(host.top());
    // commit writes synchronously, so getIabConsentProps sees the value at once.
    iab.edit().putString("IABConsent_ConsentString", "BOconsent").commit();
    assertEquals("BOconsent", consent.getIabConsentProps().getString("IABConsent_ConsentString"));
    // Removes the written preference again so it does not stay behind.
    iab.edit().clear().commit();
  }

  @Test
  public void waterfallTriesTheNextAdWhenOneFailsAndLoadsOnce() throws Exception {
    Host host = boot();
    // The first unit is a tag ad with a 300 ms load timeout and the second is plain HTML; the
    // provider tries them in list order.
    AdUnit tag = AdUnit.factory("r1", new JSONObject(
        "{\"type\":\"interstitial\",\"subtype\":\"mraidTag\",\"data\":{\"markup\":\"<p/>\",\"adLoadTimeoutMS\":300}}"), null);
    AdUnit html = AdUnit.factory("r2", new JSONObject(
        "{\"type\":\"interstitial\",\"subtype\":\"html\",\"data\":{\"markup\":\"<p/>\"}}"), null);
    LinkedList<AdUnit> ads = new LinkedList<>();
    ads.add(tag);
    ads.add(html);
    final Ad[] loaded = new Ad[1];
    AdProvider provider = new AdProvider(ads);
    provider.setAdLoadListener(new AdLoadListener() {
      @Override public void onLoaded(Ad ad) {
        loaded[0] = ad;
      }
      @Override public void onFailedToLoad() {}
    });
    provider.loadAd();
    // Waiting 500 ms passes the tag's 300 ms timeout, so the provider moves on to the HTML unit,
    // whose load the page-finished command then completes.
    host.run("wait 500");
    host.run("page finished");
    // assertSame checks that the loaded ad is the second unit itself.
    assertSame(html, loaded[0]);
    // A second loadAd on the same provider throws, so each provider loads only once.
    assertThrows(DioSdkException.class, provider::loadAd);
  }

  @Test
  public void noFillForAChildRejects() throws Exception {
    Host host = boot();
    // With targeting age set to 10, the next fetch is not filled: the failure reply says no fill
    // and one onAdFailed event is emitted.
    host.run("call DIInterstitialManagerAndroid.setTargeting {\"age\":10}");
    host.run("call DIInterstitialManagerAndroid.fetch {\"placement\":\"3801\"} @ @");
    host.run("wait 300");
    assertEquals("callback DIInterstitialManagerAndroid.fetch#2 [\"no fill\"]",
        host.lines("callback DIInterstitialManagerAndroid.fetch#2").get(0));
    assertEquals(1, host.lines("event onAdFailed").size());
  }
}
