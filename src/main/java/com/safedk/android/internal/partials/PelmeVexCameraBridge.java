/*
 * Blocks activity launches from one package whose intent is a camera action while CameraBridge
 * reports the camera disabled for it, and forwards all other launches unchanged.
 */
package com.safedk.android.internal.partials;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.safedk.android.utils.Logger;

/**
 * Camera-permission wrappers for activity launches from the "com.pelmevex.android" package.
 */
public class PelmeVexCameraBridge {

    /** Activity */
    public static void activityStartActivity(Context contextObj, Intent intentObj) {
        Logger.d("PelmeVexCamera|SafeDK: Partial-Camera> Lcom/safedk/android/internal/partials/PelmeVexCameraBridge;->activityStartActivity(Landroid/content/Context;Landroid/content/Intent;)V");
        // Block start Camera operation
        if (!CameraBridge.isCameraEnabled("com.pelmevex.android") &&
            CameraBridge.isIntentCameraAction(intentObj)) {
            // Both conditions must hold: with the camera enabled, or for any non-camera intent,
            // the launch goes through; a blocked launch returns silently.
            return;
        }
        contextObj.startActivity(intentObj);
    }

    public static void activityStartActivityForResult(Activity activityObj, Intent intentObj, int requestCode) {
        Logger.d("PelmeVexCamera|SafeDK: Partial-Camera> Lcom/safedk/android/internal/partials/PelmeVexCameraBridge;->activityStartActivityForResult(Landroid/app/Activity;Landroid/content/Intent;I)V");
        // Block start Camera operation
        if (!CameraBridge.isCameraEnabled("com.pelmevex.android") &&
            CameraBridge.isIntentCameraAction(intentObj)) {
            // A blocked launch returns silently, so the activity never gets onActivityResult for
            // this requestCode.
            return;
        }
        activityObj.startActivityForResult(intentObj, requestCode);
    }
}
