/*
 * Forwards startActivity for one fixed package after logging the call.
 */
package com.safedk.android.internal.partials;

import android.content.Context;
import android.content.Intent;

import com.safedk.android.utils.Logger;

/**
 * Partial Bridge class for handling com.nortafen.m2m package calls to: startActivity
 */
public class inMarketCameraBridge {

    private static String packageName = "com.nortafen.m2m";

    public static void activityStartActivity(Context targetInstance, Intent intent) {
        Logger.d("inMarketCamera|SafeDK: Partial-Camera> Lcom/safedk/android/internal/partials/inMarketCameraBridge;->activityStartActivity(Landroid/content/Context;Landroid/content/Intent;)V");
        // Non-camera intents always start. A camera intent starts only when camera access is
        // enabled for the package; otherwise it is dropped without any error.
        if (CameraBridge.isCameraEnabled(packageName) || !CameraBridge.isIntentCameraAction(intent)) {
            targetInstance.startActivity(intent);
        }
    }
}
