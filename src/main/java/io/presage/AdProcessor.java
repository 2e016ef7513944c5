/*
 * A single shared instance; process marks every ad id in the list as live in AdSession, in list
 * order.
 */
package io.presage;

import java.util.List;

/**
 * Opens the session of each ad of a response; MraidWebView's release closes it.
 */
public final class AdProcessor {
    public static final AdProcessor INSTANCE = new AdProcessor();

    private AdProcessor() {
    }

    public final void process(List<Ad> ads, ResponseFactory responseFactory, RequestFactory requestFactory) {
        for (Ad ad : ads) {
            AdSession.register(ad.getId());
        }
    }
}
