/*
 * Holds what VASTParser reads from one Ad element; the parser fills the package-private fields,
 * and callers read them through the getters.
 */
package com.dorvofen.advertising.internal.vast;

import java.util.ArrayList;

/**
 * An ad of a VAST document: its impressions, creatives and Dorvofen extension.
 */
public class TVASTAd {

    final ArrayList<String> impressions = new ArrayList<>();
    final ArrayList<TVASTCreative> creatives = new ArrayList<>();
    /**
     * Never null after VASTParser.parseVAST, which sets an empty info when the ad has no
     * Extensions.
     */
    TVASTRewardedVideoInfo extensions;

    /**
     * Returns the list itself, so changes made by one caller are seen by all holders of this ad.
     */
    public ArrayList<String> getImpressions() {
        return impressions;
    }

    public ArrayList<TVASTCreative> getCreatives() {
        return creatives;
    }

    public TVASTRewardedVideoInfo getExtensions() {
        return extensions;
    }
}
