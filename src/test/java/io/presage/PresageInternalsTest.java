/*
 * Exercises the presage internals directly. AdLoader is run against the stub servers, including a
 * unit that gets a 404. MraidWebView's client is checked as it routes URLs to a client adapter and
 * to mraid commands.
 */
package io.presage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import io.presage.common.AdConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubservers.StubServers;

/** The SDK internals' public calls: loading an ad, and a creative's URLs in MraidWebView. */
@RunWith(RobolectricTestRunner.class)
public class PresageInternalsTest {

  @Test
  public void loadAdParsesTheServersAdAndFailsForAnUnknownUnit() {
    StubServers.startAll();
    AdLoader loader = new AdLoader(RuntimeEnvironment.getApplication());
    // get() yields the load result, and the first ad's content echoes the unit, the package and
    // the campaign.
    Ad ad = loader.loadAd("777", new AdConfig("777"), "spring").get().getAds().get(0);
    assertEquals("777", ad.getAdUnit().getId());
    assertTrue(ad.getContent().contains("unit 777 for com.solravel, campaign spring"));
    try {
      // An unknown unit surfaces from get() as an IllegalStateException carrying the HTTP status.
      loader.loadAd("abc", new AdConfig("abc"), null).get();
      throw new AssertionError("an unknown ad unit loaded");
    } catch (IllegalStateException expected) {
      assertEquals("Ad server answered 404", expected.getMessage());
    }
  }

  @Test
  public void creativeUrlsReachTheAdapterAndTheCommands() throws Exception {
    Activity activity = Robolectric.setupActivity(Activity.class);
    final List<String> seen = new ArrayList<>();
    MraidWebView view = new MraidWebView(activity, new Ad("a1", new AdUnit("9"), "<p>ad</p>", null, null));
    view.setClientAdapter(new ClientAdapter() {
      @Override public void onLoaded(WebView webView) { seen.add("loaded"); }
      @Override public void onReleased() { seen.add("released"); }
      @Override public boolean shouldBlockRequest(String url) { return url.contains("tracker"); }
    });
    WebViewClient client = shadowOf(view).getWebViewClient();
    assertFalse(client.shouldOverrideUrlLoading(view, "https://example.org/"));
    assertTrue(client.shouldOverrideUrlLoading(view, "mraid://bunaZiua"));
    client.shouldOverrideUrlLoading(view, "mraid://open?url=https%3A%2F%2Fexample.org%2Foffer");
    Intent opened = shadowOf(activity).getNextStartedActivity();
    // The url parameter is percent-decoded before the activity intent is started.
    assertEquals("https://example.org/offer", opened.getDataString());
    client.shouldOverrideUrlLoading(view, "mraid://open");
    // open without a url starts nothing.
    assertNull(shadowOf(activity).getNextStartedActivity());
    // A URL the adapter blocks gets a response whose body has 0 bytes available.
    assertEquals(0, ((MraidWebViewClient) client).interceptRequest(view, "https://x.org/tracker").getData().available());
    client.shouldOverrideUrlLoading(view, "mraid://close");
    // close releases the adapter, and "loaded" is expected once, before that.
    assertEquals("[loaded, released]", seen.toString());
  }
}
