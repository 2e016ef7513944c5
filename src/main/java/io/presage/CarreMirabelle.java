package io.presage;

/**
 * The ad unit an ad was served for.
 */
public final class CarreMirabelle {
    private final String id;

    public CarreMirabelle(String id) {
        this.id = id;
    }

    public final String getId() {
        return this.id;
    }
}
