/*
 * Turns XML reward settings into a flat map from element name to text. Each public parse call goes
 * through readExtension or readRv down to readValue and readValueForRewardedVisit, which store
 * each child's tag name as the key and its text as the value. Unrecognized elements are consumed
 * whole by skip. Every reader requires its start tag on entry and returns with the parser on the
 * matching end tag, so the caller's loop can resume from there. No fields are kept, so each call
 * builds fresh maps.
 */
package com.dorvofen.advertising.internal.vast;

import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class VastRewardedVideoParser {

    /**
     * Returns a new object on every call; since the class has no state, any instance behaves the
     * same.
     */
    public static VastRewardedVideoParser getInstance() {
        return new VastRewardedVideoParser();
    }

    /**
     * Parses a standalone document whose root element must be Dorvofen; parser.nextTag() moves to
     * that root, and readRv throws if it has any other name.
     */
    public HashMap<String, String> parse(String data) throws XmlPullParserException, IOException {
        HashMap<String, String> parsedData = new HashMap<>();
        StringReader reader;
        reader = new StringReader(data);

        try {
            XmlPullParser parser = Xml.newPullParser();
            // With namespaces off, getName returns the tag as written, prefix included, so
            // "x:RewardedVideo" would not match the names tested below.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(reader);
            // nextTag skips leading whitespace and lands on the root start tag; non-whitespace
            // text before the root makes it throw.
            parser.nextTag();
            return readRv(parser);
        } finally {
            // Runs whether readRv returns or throws, so the reader is closed on malformed input
            // too.
            reader.close();
        }
    }

    /**
     * Expects the parser positioned on an Extensions start tag and leaves it on the matching end
     * tag. Each Extension or Dorvofen child replaces the result, so only the last one found is
     * returned, even if it yields an empty map.
     */
    public HashMap<String, String> parse(XmlPullParser parser) throws XmlPullParserException, IOException {
        HashMap<String, String> parsedData = new HashMap<>();
        parser.require(XmlPullParser.START_TAG, null, "Extensions");
        // Children are consumed down to their own end tags by the helpers, so the first END_TAG
        // seen at this level belongs to Extensions itself.
        while (parser.next() != XmlPullParser.END_TAG) {
            // Whitespace and other text between child elements is ignored.
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("Extension")) {
                parsedData = readExtension(parser);
            } else if (name.equals("Dorvofen")) {
                parsedData = readRv(parser);
            } else {
                skip(parser);
            }
        }
        parser.require(XmlPullParser.END_TAG, null, "Extensions");
        return parsedData;
    }

    /**
     * Reads one Extension element; only its last Dorvofen child contributes, and an Extension
     * without one yields an empty map.
     */
    private HashMap<String, String> readExtension(XmlPullParser parser) throws XmlPullParserException, IOException {
        HashMap<String, String> parsedData = new HashMap<>();
        parser.require(XmlPullParser.START_TAG, null, "Extension");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("Dorvofen")) {
                parsedData = readRv(parser);
            } else {
                skip(parser);
            }
        }

        parser.require(XmlPullParser.END_TAG, null, "Extension");
        return parsedData;
    }

    private HashMap<String, String> readRv(XmlPullParser parser) throws XmlPullParserException, IOException {
        HashMap<String, String> parsedData = new HashMap<>();
        parser.require(XmlPullParser.START_TAG, null, "Dorvofen");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("RewardedVideo")) {
                // RewardedVideo children are merged into the shared map, so a name repeated later
                // in document order overwrites the earlier value.
                parsedData.putAll(readValue(parser));
            } else if (name.equals("RewardedVisit")) {
                HashMap<String, String> rewardedVisit = readValueForRewardedVisit(parser);
                // The flag goes in before the merge, so a RewardedVisit child named RVisit would
                // replace it. For example, a RewardedVisit containing only Url=x yields
                // {RVisit=true, Url=x}.
                parsedData.put("RVisit", "true");
                parsedData.putAll(rewardedVisit);
            } else {
                skip(parser);
            }
        }
        parser.require(XmlPullParser.END_TAG, null, "Dorvofen");
        return parsedData;
    }

    private HashMap<String, String> readValueForRewardedVisit(XmlPullParser parser) throws XmlPullParserException, IOException {
        HashMap<String, String> parsedData = new HashMap<>();
        parser.require(XmlPullParser.START_TAG, null, "RewardedVisit");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            // Each child must hold only text. readText throws if an element is nested inside, and
            // a repeated child name keeps the last value.
            parsedData.put(name, readText(parser, name));
        }
        parser.require(XmlPullParser.END_TAG, null, "RewardedVisit");
        return parsedData;
    }

    private HashMap<String, String> readValue(XmlPullParser parser) throws XmlPullParserException, IOException {
        HashMap<String, String> parsedData = new HashMap<>();
        parser.require(XmlPullParser.START_TAG, null, "RewardedVideo");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            parsedData.put(name, readText(parser, name));
        }
        parser.require(XmlPullParser.END_TAG, null, "RewardedVideo");
        return parsedData;
    }

    private String readText(XmlPullParser parser, String tagName) throws IOException, XmlPullParserException {
        // Stays empty for an element with no text. For both an empty tag like <A/> and <A></A>,
        // next() returns END_TAG at once and "" is returned.
        String result = "";
        parser.require(XmlPullParser.START_TAG, null, tagName);
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            // Moves past the text to what must be this element's end tag, which the next require
            // checks.
            parser.nextTag();
        }
        parser.require(XmlPullParser.END_TAG, null, tagName);
        return result;
    }

    private void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            // skip must start on a start tag, because depth 1 assumes that tag is already open.
            throw new IllegalStateException();
        }
        int depth = 1;
        // Counts nesting until the opening tag's own end is consumed. For <a><b/></a>: start b
        // raises depth to 2, end b lowers it to 1, end a lowers it to 0, and the parser stops on
        // </a>.
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }
}
