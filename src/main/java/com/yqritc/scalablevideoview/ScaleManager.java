/*
 * Computes the matrix for one pair of view and video sizes. The sizes are fixed at construction,
 * so a new manager is needed when either one changes. getScaleMatrix first undoes the view's
 * stretch using the size ratios, then applies a fit or fill factor for the chosen type.
 */
package com.yqritc.scalablevideoview;

import android.graphics.Matrix;

/**
 * Works out the transform of a TextureView, which stretches the video over the whole view, so
 * that the video shows as the scalable type asks.
 */
public class ScaleManager {

    private Size mViewSize;
    private Size mVideoSize;

    public ScaleManager(Size viewSize, Size videoSize) {
        mViewSize = viewSize;
        mVideoSize = videoSize;
    }

    /**
     * NONE shows the video at its own size at the top left, FIT_XY stretches it over the view,
     * FIT_CENTER fits it whole, CENTER_CROP fills the view, CENTER keeps its size; the last three
     * are centred and keep the video's aspect.
     */
    public Matrix getScaleMatrix(ScalableType scalableType) {
        float viewWidth = mViewSize.getWidth();
        float viewHeight = mViewSize.getHeight();
        // These are video size over view size: a 640x360 video in a 1080x1920 view gives about
        // 0.59 and 0.19, which shrink the stretch back to the video's own size. A zero size gives
        // infinite or NaN scales rather than an exception, because the division is done in float.
        float widthScale = mVideoSize.getWidth() / viewWidth;
        float heightScale = mVideoSize.getHeight() / viewHeight;
        // In that example, fit is min(1.69, 5.33) = 1.69 and fill is 5.33. FIT_CENTER then draws
        // the video 1080 wide by about 608 high, and CENTER_CROP draws it about 3413 by 1920.
        float fit = Math.min(viewWidth / mVideoSize.getWidth(), viewHeight / mVideoSize.getHeight());
        float fill = Math.max(viewWidth / mVideoSize.getWidth(), viewHeight / mVideoSize.getHeight());
        Matrix matrix = new Matrix();
        switch (scalableType) {
            case NONE:
                matrix.setScale(widthScale, heightScale, 0, 0);
                break;
            case FIT_XY:
                // The identity matrix keeps the view's own stretch over the whole view.
                break;
            case FIT_CENTER:
                matrix.setScale(widthScale * fit, heightScale * fit, viewWidth / 2, viewHeight / 2);
                break;
            case CENTER_CROP:
                matrix.setScale(widthScale * fill, heightScale * fill, viewWidth / 2, viewHeight / 2);
                break;
            case CENTER:
                matrix.setScale(widthScale, heightScale, viewWidth / 2, viewHeight / 2);
                break;
        }
        return matrix;
    }
}
