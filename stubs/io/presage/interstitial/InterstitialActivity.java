// Stand-in for the ad SDK's ad activity: shows the ad's creative in the SDK's MraidWebView (tree's
// io.presage); the creative's mraid://close, or back, closes it.
package io.presage.interstitial;

import android.app.Activity;
import android.os.Bundle;

import io.presage.ClientAdapter;
import io.presage.MraidWebView;

public class InterstitialActivity extends Activity {
    private PresageInterstitial interstitial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        interstitial = PresageInterstitial.showing;
        MraidWebView view = new MraidWebView(this, interstitial.ad);
        view.setClientAdapter(new ClientAdapter() {
            @Override
            public void onReleased() {
                finish();
            }
        });
        setContentView(view);
        view.loadDataWithBaseURL(null, interstitial.ad.getContent(), "text/html", "UTF-8", null);
        interstitial.callback.onAdDisplayed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        interstitial.onClosed();
    }
}
