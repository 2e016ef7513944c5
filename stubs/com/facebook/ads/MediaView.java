// Stand-in for Audience Network's MediaView: the view a native ad's media plays in; it shows a plain
// placeholder naming the ad's placement.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

public class MediaView extends FrameLayout {

    public MediaView(Context context) {
        super(context);
    }

    /**
     * Shows only the placement id as text, unlike Audience Network's MediaView, which renders the
     * ad's image or video.
     */
    public void setNativeAd(NativeAd nativeAd) {
        removeAllViews();
        TextView media = new TextView(getContext());
        media.setText(nativeAd.mPlacementId);
        addView(media);
    }
}
