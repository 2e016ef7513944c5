// Stand-in for AdColony's AdColonyAdSize: the size of a native ad view, in dp.
package com.adcolony.sdk;

public class AdColonyAdSize {

    public static final AdColonyAdSize MEDIUM_RECTANGLE = new AdColonyAdSize(300, 250);

    final int mWidth, mHeight;

    public AdColonyAdSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }
}
