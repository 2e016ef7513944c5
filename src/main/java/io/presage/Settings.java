/*
 * An immutable holder of one stored count, which SettingsStore builds from the preferences.
 */
package io.presage;

/**
 * The SDK's stored settings.
 */
public final class Settings {
    private final int count;

    public Settings(int count) {
        this.count = count;
    }

    public final int getCount() {
        return this.count;
    }
}
