/*
 * Holds an immutable description of one served ad: the video to play, the optional end card HTML
 * and the vendors that verify measurement.
 */
package com.garleno.sdk.net.model;

import java.util.List;

/**
 * An ad as served: its video, its end card page (if any) and its verification vendors.
 */
public class AdItem {

    /**
     * Tells whether a vendor's verification runs in a web page or beside native video.
     */
    public enum VerificationEnvironment {
        WebView,
        NativeVideo
    }

    /**
     * Holds one verification vendor as it was served: its key, script URL, parameters and
     * environment.
     */
    public static class VerificationVendor {
        private final String key;
        private final String url;
        private final String params;
        private final VerificationEnvironment environment;

        public VerificationVendor(String key, String url, String params, VerificationEnvironment environment) {
            this.key = key;
            this.url = url;
            this.params = params;
            this.environment = environment;
        }

        public String getKey() {
            return key;
        }

        public String getUrl() {
            return url;
        }

        public String getParams() {
            return params;
        }

        public VerificationEnvironment getEnvironment() {
            return environment;
        }
    }

    private final String videoUrl;
    /**
     * Null when the ad has no end card. In that case VideoCardViewModel gives no card model, and
     * CardAdView must not be loaded with this ad.
     */
    private final String endCardHtml;
    /**
     * The list is stored as it was passed, so later changes made by the caller show through the
     * getter.
     */
    private final List<VerificationVendor> verificationVendors;

    public AdItem(String videoUrl, String endCardHtml, List<VerificationVendor> verificationVendors) {
        this.videoUrl = videoUrl;
        this.endCardHtml = endCardHtml;
        this.verificationVendors = verificationVendors;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getEndCardHtml() {
        return endCardHtml;
    }

    public List<VerificationVendor> getVerificationVendors() {
        return verificationVendors;
    }
}
