/*
 * Starts an activity for the package in SDK_PACKAGE_NAME unless CameraBridge.isIntentCameraAction
 * is true and isCameraEnabled is false. A skipped launch returns silently, with no exception or
 * callback.
 */
package com.safedk.android.internal.partials;

import android.content.Context;
import android.content.Intent;

import com.safedk.android.utils.Logger;

public class DisplayioCameraBridge {
    private static final String SDK_PACKAGE_NAME = "io.display.sdk";

    public static void activityStartActivity(Context targetInstance, Intent intent) {
        Logger.d("DisplayioCamera|SafeDK: Partial-Camera> Lcom/safedk/android/internal/partials/DisplayioCameraBridge;->activityStartActivity(Landroid/content/Context;Landroid/content/Intent;)V");
        if (CameraBridge.isCameraEnabled(SDK_PACKAGE_NAME) || !CameraBridge.isIntentCameraAction(intent)) {
            targetInstance.startActivity(intent);
        }

    }
}
