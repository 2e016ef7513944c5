/*
 * Base for ad units that play video: it passes the placement id and the two JSON blocks to AdUnit
 * and holds a VideoPlayer.
 */
package com.calsavex.ads.ads.supers;

import com.calsavex.ads.ads.AdUnit;
import com.calsavex.ads.ads.components.VideoPlayer;

import org.json.JSONObject;

public abstract class VideoAd extends AdUnit {
    protected VideoPlayer player;

    public VideoPlayer getPlayer() {
        return player;
    }

    public VideoAd(String placementId, JSONObject plcData, JSONObject assets) {
        super(placementId, plcData, assets);
    }
}
