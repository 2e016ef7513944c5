// Stand-in for the full-screen ad screens of the ad SDK stand-ins (Audience Network, AdColony,
// DraraTix): shows the ad it is handed, plays its video for VIDEO_MS and tells the ad when it was
// shown, played to its end and closed (back).
package stubads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.widget.TextView;

public class AdScreen extends Activity {

    public interface Ad {
        void onShown();
        void onVideoEnd();
        void onClosed(boolean watchedToEnd);
    }

    public static final long VIDEO_MS = 1000;

    private static Ad sNext;

    private Ad mAd;
    private boolean mWatchedToEnd;

    /** Ads load only while the device is online. */
    public static boolean isOnline(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void show(Context context, String text, Ad ad) {
        sNext = ad;
        context.startActivity(new Intent(context, AdScreen.class).putExtra("text", text).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAd = sNext;
        sNext = null;
        TextView text = new TextView(this);
        text.setText(getIntent().getStringExtra("text"));
        setContentView(text);
        mAd.onShown();
        text.postDelayed(() -> {
            if (!isFinishing()) {
                mWatchedToEnd = true;
                mAd.onVideoEnd();
            }
        }, VIDEO_MS);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void finish() {
        if (!isFinishing()) {
            mAd.onClosed(mWatchedToEnd);
        }
        super.finish();
    }
}
