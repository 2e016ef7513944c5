/*
 * Wraps a bitmap in a BitmapDrawable built with the activity's resources, so the drawable scales
 * for the screen's density.
 */
package com.pollfish.graphics;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.BitmapDrawable;

public class BitmapDrawableUtils {
    public static Drawable toDrawable(Activity activity, Bitmap bitmap) {
        return new BitmapDrawable(activity.getResources(), bitmap);
    }
}
