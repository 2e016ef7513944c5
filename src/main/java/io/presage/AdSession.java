/*
 * Keeps one set of live ad ids for the whole process. register and unregister lock on the class,
 * and a duplicate id is stored only once.
 */
package io.presage;

import java.util.HashSet;
import java.util.Set;

/**
 * The ids of the ads that are processed and not yet released.
 */
public final class AdSession {
    public static final AdSession INSTANCE = new AdSession();
    private static final Set<String> adIds = new HashSet<>();

    private AdSession() {
    }

    public static synchronized void register(String adId) {
        adIds.add(adId);
    }

    public static synchronized void unregister(String adId) {
        adIds.remove(adId);
    }
}
