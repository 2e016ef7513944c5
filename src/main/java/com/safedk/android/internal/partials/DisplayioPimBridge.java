/*
 * Forwards io.display.sdk's registerContentObserver only when PimBridge.isPIMEnabled allows it.
 * The value checked is the result of reportUserDataAccess for the uri, so every call reports the
 * access first, even when registration is then skipped. A denied call simply registers nothing and
 * throws no error.
 */
package com.safedk.android.internal.partials;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.net.Uri;

import com.safedk.android.utils.Logger;

public class DisplayioPimBridge {

    public static void contentResolverRegisterContentObserver(ContentResolver contentResolver, Uri uri, boolean notifyForDescendents, ContentObserver observer) {
        Logger.d("DisplayioPim|SafeDK: Partial-Pim> Lcom/safedk/android/internal/partials/DisplayioPimBridge;->contentResolverRegisterContentObserver(Landroid/content/ContentResolver;Landroid/net/Uri;ZLandroid/database/ContentObserver;)V");

        if (PimBridge.isPIMEnabled("io.display.sdk", PimBridge.reportUserDataAccess("io.display.sdk",
                uri, "android.content.ContentResolver.registerContentObserver"))) {
            contentResolver.registerContentObserver(uri, notifyForDescendents, observer);
        }
    }
}
