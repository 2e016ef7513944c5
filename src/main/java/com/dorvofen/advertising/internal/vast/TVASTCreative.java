/*
 * Holds one Creative of a VAST ad as VASTParser fills it.
 */
package com.dorvofen.advertising.internal.vast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A linear creative of a VAST ad: its media file, click-through and tracking URLs.
 */
public class TVASTCreative {

    String creativeId;
    String mediaFileUrl;
    String clickThroughUrl;
    /**
     * Tracking URLs keyed by the Tracking element's event attribute; one event can hold several
     * URLs.
     */
    final Map<String, List<String>> trackingEvents = new HashMap<>();

    public String getCreativeId() {
        return creativeId;
    }

    public String getMediaFileUrl() {
        return mediaFileUrl;
    }

    public String getClickThroughUrl() {
        return clickThroughUrl;
    }

    public List<String> getTrackingUrls(String event) {
        List<String> urls = trackingEvents.get(event);
        // An unknown event gives a new empty list that is not stored, so adding to it has no
        // effect unless it is put back, as VASTParser does.
        return urls == null ? new ArrayList<String>() : urls;
    }
}
