/*
 * Holds the placement the app chose, position, indicator padding and custom mode, with the screen
 * size, version and language passed in at construction. flag is the only field settable after
 * construction and is false until set.
 */
package com.pollfish.classes;

import android.graphics.Point;

import com.pollfish.constants.Position;

/**
 * How the app placed the panel, and what the device tells the survey page.
 */
public class ClientConfig {
    private Position position;
    private int indicatorPadding;
    private boolean customMode;
    private Point screenSize;
    private String version;
    private String language;
    private boolean flag;

    /**
     * The screen size Point is stored as given, so later changes the caller makes to it show
     * through getScreenSize.
     */
    public ClientConfig(Position position, int indicatorPadding, boolean customMode, Point screenSize, String version, String language) {
        this.position = position;
        this.indicatorPadding = indicatorPadding;
        this.customMode = customMode;
        this.screenSize = screenSize;
        this.version = version;
        this.language = language;
    }

    public Position getPosition() {
        return this.position;
    }

    public int getIndicatorPadding() {
        return this.indicatorPadding;
    }

    public boolean isCustomMode() {
        return this.customMode;
    }

    public Point getScreenSize() {
        return this.screenSize;
    }

    public String getVersion() {
        return this.version;
    }

    public String getLanguage() {
        return this.language;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }
}
