package io.presage;

import java.util.List;

/**
 * The ads of one ad server answer.
 */
public final class AdResponse {
    private final List<BriedeMelun> ads;

    public AdResponse(List<BriedeMelun> ads) {
        this.ads = ads;
    }

    public final List<BriedeMelun> getAds() {
        return this.ads;
    }
}
