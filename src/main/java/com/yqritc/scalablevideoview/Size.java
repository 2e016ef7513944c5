/*
 * Holds a width and height that never change, used by ScaleManager for both the view and the
 * video.
 */
package com.yqritc.scalablevideoview;

public class Size {

    private int mWidth;
    private int mHeight;

    public Size(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }
}
