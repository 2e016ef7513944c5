/*
 * Static checks that tell an ad which device features it can use. They cover whether some activity
 * resolves an intent (as for calendar events), whether location or external-storage write
 * permission is granted, and whether a view can play inline video. Inline video needs every view
 * up to the root, and the window, to be hardware accelerated.
 */
package com.calsavex.ads.ads.components;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import java.util.List;

public class MraidHelper {

    /**
     * Queries matching activities with no extra flags; the result is true as soon as the list
     * holds one entry, so an intent that nothing resolves gives false.
     */
    public static boolean canHandleIntent(@NonNull Context context, @NonNull Intent intent) {
        final PackageManager packageManager = context.getPackageManager();
        final List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);
        return !list.isEmpty();
    }

    /**
     * True when the two share any set bit; for example bitMask 6 and flag 2 give 6 & 2 = 2, so
     * true, while flag 0 always gives false.
     */
    public static boolean bitMaskContainsFlag(int bitMask, int flag) {
        return (bitMask & flag) != 0;
    }

    public static boolean isGPSLocationAccessAvailable(Context context) {
        try {
            // Only fine location counts, and any exception from the check is logged and turned
            // into false.
            return ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        } catch (Exception e) {
            Log.e("com.calsavex.mraid", e.getLocalizedMessage(), e);
        }
        return false;
    }

    // Meet with criteria of creating calendar event
    public static boolean isCalendarAvailable(Context ctx) {
        // Builds an insert intent carrying the calendar event item type; the result is true only
        // when some installed activity accepts it.
        Intent intent = setIntentType(new Intent(Intent.ACTION_INSERT), "vnd.android.cursor.item/event");

        return canHandleIntent(ctx, intent);
    }

    /**
     * Climbs from the given view towards the root, one parent per loop pass. Any view that is not
     * hardware accelerated, or whose layer type shares a bit with the software layer type, ends
     * the walk with false.
     */
    public static boolean isInlineVideoAvailable(@NonNull Activity activity, @NonNull View view) {
        while (true) {
            if (Build.VERSION.SDK_INT >= 11
                    && view.isHardwareAccelerated()
                    && !bitMaskContainsFlag(view.getLayerType(), View.LAYER_TYPE_SOFTWARE)) {
                // A parent that is not a View means the top of the tree is reached, and the answer
                // then rests on the window's hardware acceleration flag; a missing window gives
                // false.
                if (!(view.getParent() instanceof View)) {
                    final Window window = activity.getWindow();
                    if (window != null) {
                        return bitMaskContainsFlag(
                                window.getAttributes().flags,
                                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
                    }
                    return false;
                }
                view = (View) view.getParent();
                continue;
            }
            return false;
        }
    }

    public static boolean isStorePictureSupported(Context ctx) {
        try {
            // Needs both mounted external storage and a granted write permission; either one
            // missing, or an exception, returns false.
            return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && (ContextCompat.checkSelfPermission(ctx, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
        } catch (Exception e) {
            Log.e("com.calsavex.mraid", e.getLocalizedMessage(), e);
        }
        return false;
    }

    // Wrapper around Intent.setType that logs the call and yields an empty Intent for a null receiver
    public static Intent setIntentType(Intent intent, String type) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->setType(Ljava/lang/String;)Landroid/content/Intent;");
        if (intent == null) {
            return (Intent) DexBridge.generateEmptyObject("Landroid/content/Intent;");
        }
        return intent.setType(type);
    }
}
