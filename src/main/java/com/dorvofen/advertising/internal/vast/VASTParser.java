/*
 * Walks a VAST XML document with a pull parser and builds a TVASTAd from the first Ad element,
 * stopping at that element's end tag so later ads are never read. Inside the ad, elements are
 * matched by name at any depth. Impression adds a URL; Creative starts a new TVASTCreative that
 * later MediaFile, ClickThrough and Tracking elements fill; Extensions is handed to
 * VastRewardedVideoParser. A document without an Ad throws VASTParserException.
 */
package com.dorvofen.advertising.internal.vast;

import android.util.Xml;

import java.io.IOException;
import java.io.Reader;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads the first Ad of a VAST document: impressions, linear creatives and the Dorvofen extension.
 */
public class VASTParser {

    public static class VASTParserException extends Exception {
        public VASTParserException(String message) {
            super(message);
        }
    }

    /**
     * @param in     the VAST document
     * @param parser a parser to read with, or null for a new one
     */
    public TVASTAd parseVAST(Reader in, XmlPullParser parser)
            throws XmlPullParserException, IOException, VASTParserException {
        if (parser == null) {
            parser = Xml.newPullParser();
        }
        // With namespaces off, names are compared as written, prefix included.
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        parser.setInput(in);
        TVASTAd ad = null;
        TVASTCreative creative = null;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            // Only start tags are handled; the one other event that matters is the end of the
            // first Ad.
            if (event != XmlPullParser.START_TAG) {
                if (ad != null && event == XmlPullParser.END_TAG && "Ad".equals(parser.getName())) {
                    break;
                }
                continue;
            }
            String name = parser.getName();
            // Everything before the first Ad start tag is skipped.
            if (ad == null) {
                if (name.equals("Ad")) {
                    ad = new TVASTAd();
                }
            } else if (name.equals("Impression")) {
                // nextText reads the element's text and leaves the parser on its end tag, so the
                // loop's next call moves past it.
                ad.impressions.add(parser.nextText().trim());
            } else if (name.equals("Creative")) {
                creative = new TVASTCreative();
                creative.creativeId = parser.getAttributeValue(null, "id");
                ad.creatives.add(creative);
            } else if (name.equals("MediaFile") && creative != null) {
                creative.mediaFileUrl = parser.nextText().trim();
            } else if (name.equals("ClickThrough") && creative != null) {
                creative.clickThroughUrl = parser.nextText().trim();
            } else if (name.equals("Tracking") && creative != null) {
                String trackingEvent = parser.getAttributeValue(null, "event");
                List<String> urls = creative.getTrackingUrls(trackingEvent);
                urls.add(parser.nextText().trim());
                // For the first URL of an event, this stores the new list; for later URLs it puts
                // back the same list already stored.
                creative.trackingEvents.put(trackingEvent, urls);
            } else if (name.equals("Extensions")) {
                ad.extensions = new TVASTRewardedVideoInfo(VastRewardedVideoParser.getInstance().parse(parser));
            }
        }
        if (ad == null) {
            throw new VASTParserException("No ad in VAST response");
        }
        // Ensures getExtensions is never null, so callers can read error and reward values
        // directly, which then come out as 0 or null.
        if (ad.extensions == null) {
            ad.extensions = new TVASTRewardedVideoInfo(null);
        }
        return ad;
    }
}
