/*
 * Gates ContentResolver.query for the package in SDK_PACKAGE_NAME. The URI access is first
 * reported through PimBridge.reportUserDataAccess, that result is passed into
 * PimBridge.isPIMEnabled, and the query runs only when that returns true.
 */
package com.safedk.android.internal.partials;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.safedk.android.utils.Logger;

public class AppsFlyerPimBridge {
    private static final String SDK_PACKAGE_NAME = "com.appsflyer";

    public static Cursor contentResolverQuery(ContentResolver targetInstance, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Logger.d("AppsFlyerPim|SafeDK: Partial-Pim> Lcom/safedk/android/internal/partials/AppsFlyerPimBridge;->contentResolverQuery(Landroid/content/ContentResolver;Landroid/net/Uri;[Ljava/lang/String;Ljava/lang/String;[Ljava/lang/String;Ljava/lang/String;)Landroid/database/Cursor;");
        // The access report feeds the permission check; the query itself still uses the original URI.
        if (!PimBridge.isPIMEnabled(SDK_PACKAGE_NAME,
                PimBridge.reportUserDataAccess(SDK_PACKAGE_NAME, uri, "android.content.ContentResolver.query"))) {
            // ContentResolver.query can itself return null, so callers must already check the
            // cursor for null, and that check covers denial too.
            return null;
        }
        return targetInstance.query(uri, projection, selection, selectionArgs, sortOrder);
    }
}
