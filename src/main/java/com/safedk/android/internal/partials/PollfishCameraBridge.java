/*
 * Lets "com.pollfish" start activities, holding back only intents that
 * CameraBridge.isIntentCameraAction flags while isCameraEnabled is false.
 */
package com.safedk.android.internal.partials;

import android.content.Context;
import android.content.Intent;

import com.safedk.android.utils.Logger;

public class PollfishCameraBridge {

    public static void activityStartActivity(Context targetInstance,Intent intent) {
        Logger.d("PollfishCamera|SafeDK: Partial-Camera> Lcom/safedk/android/internal/partials/PollfishCameraBridge;->activityStartActivity(Landroid/content/Context;Landroid/content/Intent;)V");
        // Non-camera intents always start; a refused camera intent is dropped with no exception
        // and no result.
        if (CameraBridge.isCameraEnabled("com.pollfish") || !CameraBridge.isIntentCameraAction(intent)) {
            targetInstance.startActivity(intent);
        }
    }
}
