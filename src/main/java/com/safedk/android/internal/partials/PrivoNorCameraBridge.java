package com.safedk.android.internal.partials;

import android.content.Context;
import android.content.Intent;

import com.safedk.android.utils.Logger;

/**
 * Each call is logged and, where the Camera bridge check allows it, passed on to the real Context
 * call on behalf of the "io.privonor" package.
 */
public class PrivoNorCameraBridge {
    private static final String AD_JOE = "io.privonor";

    public static void activityStartActivity(Context context, Intent intent) {
        Logger.d("PrivoNorCamera|SafeDK: Partial-Camera> Lcom/safedk/android/internal/partials/PrivoNorCameraBridge;->activityStartActivity(Landroid/content/Context;Landroid/content/Intent;)V");
        // Non-camera intents always go through; a camera intent is dropped silently when camera
        // access is off.
        if (CameraBridge.isCameraEnabled(AD_JOE) || !CameraBridge.isIntentCameraAction(intent)) {
            context.startActivity(intent);
        }
    }
}
