/*
 * Keeps each view part's named boolean features and integer options, which subclasses read when
 * they render or run. Unset names read as false and 0. The lifecycle hooks do nothing by default,
 * and a part overrides the ones it needs.
 */
package com.calsavex.ads.ads.components;

import android.content.Context;
import android.net.Uri;

import com.calsavex.ads.exceptions.AdViewException;

import java.util.HashMap;

/**
 * Base of the ad's view parts: named on/off features and integer options set before rendering.
 */
public abstract class Component {
    private HashMap<String, Boolean> features = new HashMap<>();
    private HashMap<String, Integer> options = new HashMap<>();

    public void setFeature(String name, boolean value) {
        features.put(name, value);
    }

    public boolean isFeatureSet(String name) {
        // The containsKey check guards the unboxing: a missing name would return null and throw
        // when unboxed.
        return features.containsKey(name) && features.get(name);
    }

    public void setOption(String name, int value) {
        options.put(name, value);
    }

    public int getOption(String name) {
        // Unset options read as 0, so an unset delay, for example, means no delay.
        return options.containsKey(name) ? options.get(name) : 0;
    }

    public void initContainer(Context context) {
    }

    public void render(Context context) throws AdViewException {
    }

    public void show() {
    }

    public void hide() {
    }

    public Uri getImageUri() {
        return null;
    }
}
