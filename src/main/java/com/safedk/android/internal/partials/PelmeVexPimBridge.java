/*
 * Wraps content-resolver inserts and observer registration under the "com.pelmevex.android" key.
 * Each call reports the URI through PimBridge.reportUserDataAccess, passes that call's result to
 * isPIMEnabled as the category, and runs the real call only if allowed.
 */
package com.safedk.android.internal.partials;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.net.Uri;

import com.safedk.android.utils.Logger;

public class PelmeVexPimBridge {

    /**
     * Wraps ContentResolver.insert for the PelmeVex package; the access is reported before the
     * gate is checked, so it is logged even when refused.
     */
    public static Uri contentResolverInsert(ContentResolver targetInstance, Uri url, ContentValues values) {
        Logger.d("PelmeVexPim|SafeDK: Partial-Pim> Lcom/safedk/android/internal/partials/PelmeVexPimBridge;->contentResolverInsert(Landroid/content/ContentResolver;Landroid/net/Uri;Landroid/content/ContentValues;)Landroid/net/Uri;");
        // When refused, the caller gets a Uri parsed from the key string instead of null, so code
        // that reads the returned Uri does not meet a null, though no row was inserted.
        return !PimBridge.isPIMEnabled("com.pelmevex.android", PimBridge.reportUserDataAccess("com.pelmevex.android", url, "android.content.ContentResolver.insert")) ? Uri.parse("com.pelmevex.android") : targetInstance.insert(url, values);
    }

    public static void contentResolverRegisterContentObserver(ContentResolver targetInstance, Uri uri, boolean notifyForDescendents, ContentObserver observer) {
        Logger.d("PelmeVexPim|SafeDK: Partial-Pim> Lcom/safedk/android/internal/partials/PelmeVexPimBridge;->contentResolverRegisterContentObserver(Landroid/content/ContentResolver;Landroid/net/Uri;ZLandroid/database/ContentObserver;)V");
        // A refused registration is skipped silently: the observer receives no change callbacks
        // for this URI, and no exception tells the caller.
        if (PimBridge.isPIMEnabled("com.pelmevex.android", PimBridge.reportUserDataAccess("com.pelmevex.android", uri, "android.content.ContentResolver.registerContentObserver"))) {
            targetInstance.registerContentObserver(uri, notifyForDescendents, observer);
        }
    }
}
