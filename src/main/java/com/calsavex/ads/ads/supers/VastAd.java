/*
 * Base for video ads whose creative comes from a VAST XML string. parseMediaFile pulls the media
 * URL and click-through into videoData. renderAdComponents creates the inherited player, lets the
 * subclass configure it through setVideoFeatures and renders it. playFromFile then starts playback
 * from the url field. The impression beacon and the ad-load metric both come from the ad data's
 * "imp" value and are skipped when it is empty.
 */
package com.calsavex.ads.ads.supers;

import android.util.Xml;
import android.widget.RelativeLayout;

import com.calsavex.ads.ads.components.VideoPlayer;
import com.calsavex.ads.ads.tools.FileLoader;
import com.calsavex.ads.exceptions.AdViewException;
import com.calsavex.ads.exceptions.DioSdkInternalException;

import java.io.StringReader;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * Video ad described by a VAST document in the ad data's "vast" field.
 */
public abstract class VastAd extends VideoAd {
    protected JSONObject videoData;
    protected String url;

    public VastAd(String placementId, JSONObject data, JSONObject offering) {
        super(placementId, data, offering);
    }

    protected abstract void setVideoFeatures();

    /**
     * Takes the first MediaFile and ClickThrough of the document; a document without a media file
     * is an error.
     */
    protected void parseMediaFile() throws DioSdkInternalException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(data.getString("vast")));
            JSONObject media = new JSONObject();
            // Every parser event is visited up to the end of the document, and only the first text
            // of each tag is kept, so later MediaFile or ClickThrough elements are ignored.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && (parser.getName().equals("MediaFile") || parser.getName().equals("ClickThrough"))) {
                    String key = parser.getName().equals("MediaFile") ? "url" : "clickThrough";
                    // nextText moves the parser to the matching end tag, and trim drops any
                    // whitespace around the element text.
                    String text = parser.nextText().trim();
                    if (!media.has(key)) {
                        media.put(key, text);
                    }
                }
            }
            if (!media.has("url")) {
                throw new DioSdkInternalException("VAST without a media file");
            }
            // Assigned only on success, so a failed parse leaves any earlier videoData in place.
            videoData = media;
        } catch (DioSdkInternalException e) {
            // Rethrown unchanged so the missing-media message is not wrapped again; any other
            // failure, such as a missing "vast" key or malformed XML, becomes a "bad VAST"
            // exception.
            throw e;
        } catch (Exception e) {
            throw new DioSdkInternalException("bad VAST: " + e.getLocalizedMessage());
        }
    }

    @Override
    protected void callImpBeacon() {
        String imp = this.data.optString("imp");
        if (imp.length() > 0) {
            callBeacon(imp);
        }
    }

    protected void callMetricAdLoad() {
        String imp = this.data.optString("imp");
        if (imp.length() > 0) {
            // The suffix is added as one more query parameter, so the "imp" value is expected to
            // already carry a query string.
            callBeacon(imp + "&metric=adLoad");
        }
    }

    protected void renderAdComponents() {
        player = new VideoPlayer();
        // The subclass hook runs after the player exists and before it renders.
        setVideoFeatures();
        player.render(context.get());
    }

    /**
     * Plays the cached copy when the download finished, else streams the media URL.
     */
    protected void playFromFile() {
        FileLoader cached = new FileLoader(url);
        cached.exec();
        // Playback starts from position 0.
        player.start(cached.getUri(), 0);
    }

    public RelativeLayout getView() throws AdViewException {
        // Only renderAdComponents creates the player, so it must run before this.
        if (player == null) {
            throw new AdViewException("Player is not defined");
        }
        return player.getView();
    }
}
