/*
 * Six anchors: three heights on each of the two sides.
 */
package com.pollfish.constants;

/**
 * Where the invite indicator and the survey panel are anchored on the screen.
 */
public enum Position {
    TOP_LEFT, BOTTOM_LEFT, MIDDLE_LEFT, TOP_RIGHT, BOTTOM_RIGHT, MIDDLE_RIGHT
}
