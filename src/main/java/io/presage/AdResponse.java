/*
 * Holds the parsed list as given, not copied or wrapped, so changes to it show through getAds.
 */
package io.presage;

import java.util.List;

/**
 * The ads of one ad server answer.
 */
public final class AdResponse {
    private final List<Ad> ads;

    public AdResponse(List<Ad> ads) {
        this.ads = ads;
    }

    public final List<Ad> getAds() {
        return this.ads;
    }
}
