/*
 * Lists the five ways a video can be placed in its view.
 */
package com.yqritc.scalablevideoview;

/**
 * How the video is placed in the view; the ordinal is the value of the scalableType attribute.
 */
public enum ScalableType {
    NONE,
    FIT_XY,
    FIT_CENTER,
    CENTER_CROP,
    CENTER
}
