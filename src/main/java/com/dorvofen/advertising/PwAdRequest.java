/*
 * Read-only view of an ad request's zone, targeting and mode settings, together with a Builder
 * that collects those settings and produces the finished request through getPwAdRequest.
 */
package com.dorvofen.advertising;

import java.util.List;
import java.util.Map;

/**
 * The settings of an ad request: zone, targeting and test mode. Build one with a
 * {@link PwAdRequest.Builder}.
 */
public interface PwAdRequest {

    /**
     * The video placement types a request can ask for.
     */
    enum PlacementType {
        ALL,
        PRE_ROLL,
        MID_ROLL,
        POST_ROLL
    }

    String getZone();

    List<String> getKeywords();

    boolean isTestMode();

    boolean isLocationTrackingEnabled();

    Map<String, String> getCustomParameters();

    PlacementType getPlacementType();

    /**
     * Collects the settings of a {@link PwAdRequest}.
     */
    interface Builder {
        PwAdRequest getPwAdRequest();

        String getZone();

        Map<String, String> getCustomParameters();

        /**
         * Each setter returns the Builder, so settings can be chained before getPwAdRequest is
         * called.
         */
        Builder setCustomParameters(Map<String, String> customParameters);

        boolean isTestMode();

        Builder setTestMode(boolean isTestMode);

        Builder setLocationTrackingEnabled(boolean enabled);

        List<String> getKeywords();

        Builder setKeywords(List<String> keywords);

        PlacementType getPlacementType();

        Builder setPlacementType(PlacementType placementType);
    }
}
