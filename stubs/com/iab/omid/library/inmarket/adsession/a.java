// Stand-in for the OMID inmarket build: an ad session (no creative is measured here).
package com.iab.omid.library.inmarket.adsession;

import com.iab.omid.library.inmarket.publisher.AdSessionStatePublisher;

public class a {
    private final AdSessionStatePublisher publisher = new AdSessionStatePublisher();

    public AdSessionStatePublisher getAdSessionStatePublisher() {
        return publisher;
    }
}
