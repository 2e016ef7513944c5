/*
 * Robolectric tests for the video ad views. A shared helper registers fake media of a given
 * length, records every state and listener callback as a string, then loads and shows the view and
 * advances the main looper 1.5 seconds. Assertions compare that list with the expected callback
 * order. A recursive view search finds the web view or button to inspect or click. The last test
 * calls the tracker's script injection on raw HTML and checks where the script and verification
 * tags land.
 */
package com.garleno.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.garleno.sdk.ads.YAInterstitialVideoAd;
import com.garleno.sdk.net.model.AdItem;
import com.garleno.sdk.trackers.OmidTracker;
import com.garleno.sdk.ui.model.VideoCardViewModel;
import com.garleno.sdk.ui.views.IAdView;
import com.garleno.sdk.ui.views.InterstitialVideoAdView;
import com.garleno.sdk.ui.views.RewardedVideoAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The video ad views: play then end card or end, skip, and the OMID script in ad HTML. */
@RunWith(RobolectricTestRunner.class)
public class VideoAdViewsTest {
  /**
   * The same address is registered with the shadow media player and passed to each AdItem, so the
   * player finds the fake media info.
   */
  private static final String VIDEO = "http://127.0.0.1/ad.mp4";
  /**
   * Shared by every call to show within one test; a test that shows twice clears it by hand in
   * between.
   */
  private final List<String> heard = new ArrayList<>();

  private InterstitialVideoAdView show(InterstitialVideoAdView view, String endCard, int duration) {
    // MediaInfo(duration, 0) means media lasting duration ms with no preparation delay. A 1000 ms
    // video therefore ends within the 1500 ms idled below, while a 60000 ms one is still playing.
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VIDEO), new ShadowMediaPlayer.MediaInfo(duration, 0));
    view.setStateListener(new BaseAd.AdStateListener() {
      @Override public void onAdClosed(IAdView adView) { heard.add("closed " + adView.getClass().getSimpleName()); }
      @Override public void onAdError(IAdView adView, int code, Throwable e) { heard.add("error " + code); }
      @Override public void onAdSkipped(IAdView adView) { heard.add("skipped"); }
      @Override public void requestOrientationChange(int orientation) { heard.add("orientation " + orientation); }
    });
    view.setListener((YAInterstitialVideoAd.InterstitialVideoAdListener) adUnitId -> heard.add("ended"));
    view.setAdItem(new VideoCardViewModel(new AdItem(VIDEO, endCard, new ArrayList<>())));
    view.loadAd();
    view.show();
    // Runs the paused main looper forward 1500 ms, executing playback progress and anything posted
    // up to that time.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
    return view;
  }

  /**
   * Depth-first, pre-order search that returns the first view of the given type, including the
   * root itself, or null if none matches.
   */
  private static View child(View view, Class<?> type) {
    if (type.isInstance(view)) {
      return view;
    }
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      View found = child(((ViewGroup) view).getChildAt(i), type);
      if (found != null) {
        return found;
      }
    }
    return null;
  }

  @Test
  public void interstitialPlaysItsVideoThenShowsItsEndCard() {
    InterstitialVideoAdView view = show(new InterstitialVideoAdView(RuntimeEnvironment.getApplication()), "<html><head></head><body>Buy</body></html>", 1000);
    // With an end card, the video's end shows the card and does not fire the ended listener, so
    // only the orientation request has been heard.
    assertEquals(Arrays.asList("orientation 4"), heard);
    WebView card = (WebView) child(view, WebView.class);
    // The card's HTML gets the script inserted directly after its head tag.
    assertTrue(shadowOf(card).getLastLoadDataWithBaseURL().data.startsWith("<html><head><script type=\"text/javascript\">// Stand-in"));
    view.onHostBackPressed();
    // Back closes the end card, and the closed callback names the card view rather than the video
    // view.
    assertEquals(Arrays.asList("orientation 4", "closed CardAdView"), heard);

    heard.clear();
    show(new InterstitialVideoAdView(RuntimeEnvironment.getApplication()), null, 1000);
    // Without an end card, the video's end fires the ended listener and then closes the video view
    // itself.
    assertEquals(Arrays.asList("orientation 4", "ended", "closed VideoAdView"), heard);
  }

  @Test
  public void skipClosesTheRewardedView() {
    RewardedVideoAdView view = new RewardedVideoAdView(RuntimeEnvironment.getApplication());
    // The 60-second video is still running after the 1.5-second idle, so only the button click
    // below can end it.
    show(view, null, 60000);
    ((TextView) child(view, android.widget.Button.class)).performClick();
    // Skipping is reported as ended followed by closed; onAdSkipped does not appear in the list.
    assertEquals(Arrays.asList("orientation 4", "ended", "closed VideoAdView"), heard);
  }

  @Test
  public void trackerInjectsTheOmidScriptAndWebViewVerificationTags() {
    // Two WebView vendors and one NativeVideo vendor. Only the WebView ones become script tags, in
    // list order, and a vendor's parameters become the tag's text, for example k=1.
    AdItem item = new AdItem(VIDEO, null, Arrays.asList(
        new AdItem.VerificationVendor("v1", "https://127.0.0.1/verify.js", "", AdItem.VerificationEnvironment.WebView),
        new AdItem.VerificationVendor("v3", "https://127.0.0.1/check.js", "k=1", AdItem.VerificationEnvironment.WebView),
        new AdItem.VerificationVendor("v2", "https://127.0.0.1/native.js", "", AdItem.VerificationEnvironment.NativeVideo)));
    StringBuilder html = new StringBuilder("<html><body><p>ad</p></body></html>");
    OmidTracker.getInstance().injectOmsdkScript(RuntimeEnvironment.getApplication(), html, item);
    // With no head tag, the script goes right after the html tag, and the verification tags go
    // just before the closing body tag.
    assertTrue(html.toString().startsWith("<html><script type=\"text/javascript\">// Stand-in"));
    assertTrue(html.toString().endsWith("<p>ad</p><script type=\"text/javascript\" src=\"https://127.0.0.1/verify.js\"></script>"
        + "<script type=\"text/javascript\" src=\"https://127.0.0.1/check.js\">k=1</script></body></html>"));
  }
}
