// Stand-in for the ad SDK's public AdConfig (io.presage.common): the ad unit an ad is asked for.
package io.presage.common;

public class AdConfig {
    private final String adUnitId;

    public AdConfig(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }
}
