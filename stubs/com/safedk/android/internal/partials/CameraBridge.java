// Stand-in for the SafeDK monitor: camera access is open to every SDK.
package com.safedk.android.internal.partials;

import android.content.Intent;
import android.provider.MediaStore;

public class CameraBridge {
    public static boolean isCameraEnabled(String sdk) {
        return true;
    }

    public static boolean isIntentCameraAction(Intent intent) {
        String action = intent.getAction();
        return MediaStore.ACTION_IMAGE_CAPTURE.equals(action) || MediaStore.ACTION_VIDEO_CAPTURE.equals(action);
    }
}
