/*
 * Splits one ad into the model for its video view and, when the ad has end card HTML, a model for
 * its card view. Both models wrap the same AdItem.
 */
package com.garleno.sdk.ui.model;

import com.garleno.sdk.net.model.AdItem;

/**
 * A video ad and, when the ad has an end card page, the end card shown after it.
 */
public class VideoCardViewModel extends AdViewModel {

    public VideoCardViewModel(AdItem adItem) {
        super(adItem);
    }

    public AdViewModel getVideoViewModel() {
        // Returns a new wrapper on every call.
        return new AdViewModel(getAdItem());
    }

    public AdViewModel getCardViewModel() {
        // Gives null when endCardHtml is null, so callers know to skip the card.
        return getAdItem().getEndCardHtml() == null ? null : new AdViewModel(getAdItem());
    }
}
