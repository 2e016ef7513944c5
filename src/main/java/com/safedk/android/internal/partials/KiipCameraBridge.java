package com.safedk.android.internal.partials;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;

import com.safedk.android.utils.Logger;

/**
 *
 * Partial Bridge class for handling me.kiip package calls to: startActivity and open
 * Returning a safe values if needed (using the classes existing in the package namespace)
 */
public class KiipCameraBridge {

    /**
     * Package whose camera permission is checked by both methods.
     */
    private static String packageName = "me.lorlato";

    /**
     * Partial Bridge: startActivity method, the enabled package name is me.kiip
     * @param targetInstance is the Android context that is initiating the method
     * @param intent is the intent for the request
     */
    public static void activityStartActivity(Context targetInstance, Intent intent)
    {
        Logger.d("KiipCamera|SafeDK: Partial-Camera> Lcom/safedk/android/internal/partials/KiipCameraBridge;->activityStartActivity(Landroid/content/Context;Landroid/content/Intent;)V");
        //if the package is allowed, meaning enabeled or it just doesn't send the Camera request, we will make the request.
        //else ignore
        if(CameraBridge.isCameraEnabled(packageName) || !CameraBridge.isIntentCameraAction(intent))
        {
            // A blocked camera intent is dropped without notice: no exception, and the caller
            // cannot tell it was not started.
            targetInstance.startActivity(intent);
        }
    }

    /**
     * Partial Bridge: open method, the enabled package name is me.kiip
     * @param id is the id of the camera to open
     * @return the opened Camera, or throw RuntimeException if camera access is disabled
     */
    public static Camera cameraOpen(int id) {
        Logger.d("KiipCamera|SafeDK: Partial-Camera> Lcom/safedk/android/internal/partials/KiipCameraBridge;->cameraOpen(I)Landroid/hardware/Camera;");

        // Throws RuntimeException when camera access is disabled; callers of Camera.open already
        // expect one when the camera cannot be opened.
        if (!CameraBridge.isCameraEnabled(packageName))
        {
            throw new RuntimeException("SDK's access to the camera has been deactivated.");
        }
        else
        {
            return Camera.open(id);
        }
    }
}
