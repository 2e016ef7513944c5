/*
 * A Placement that carries two banner display flags, full width and frameless, both false by
 * default. It also creates BannerAdContainer instances bound to this placement.
 */
package com.calsavex.ads;

import android.content.Context;

import com.calsavex.ads.ads.BannerAdContainer;

public class BannerPlacement extends Placement {

    private boolean fullWidth = false;

    private boolean frameless = false;

    public BannerPlacement(String id) {
        super(id);
    }

    /**
     * Each call builds a new container from the given context and id.
     */
    public BannerAdContainer getBannerContainer(Context context, String id) {
        return new BannerAdContainer(context, this, id);
    }

    public void setFullWidth(boolean fullWidth) {
        this.fullWidth = fullWidth;
    }

    public boolean isFullWidth() {
        return fullWidth;
    }

    public boolean isFrameless() {
        return frameless;
    }

    public void setFrameless(boolean frameless) {
        this.frameless = frameless;
    }
}
