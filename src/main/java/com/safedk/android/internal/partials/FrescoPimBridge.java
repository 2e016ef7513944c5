/*
 * Gates com.facebook.drawee's ContentResolver reads: query, openAssetFileDescriptor and
 * openInputStream. Each method reports the access for the uri and passes that result to
 * PimBridge.isPIMEnabled. When allowed, the real call is made with its arguments unchanged. When
 * denied, query returns null and the two open methods throw FileNotFoundException. These are the
 * same failure forms the real methods use, so the caller's existing handling for missing content
 * applies.
 */
package com.safedk.android.internal.partials;

import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;

import com.safedk.android.utils.Logger;

import java.io.FileNotFoundException;
import java.io.InputStream;

public class FrescoPimBridge {

    public static Cursor contentResolverQuery(ContentResolver resolver, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Logger.d("FrescoPim|SafeDK: Partial-Pim> Lcom/safedk/android/internal/partials/FrescoPimBridge;->contentResolverQuery(Landroid/content/ContentResolver;Landroid/net/Uri;[Ljava/lang/String;Ljava/lang/String;[Ljava/lang/String;Ljava/lang/String;)Landroid/database/Cursor;");

        if (PimBridge.isPIMEnabled("com.facebook.drawee",
                PimBridge.reportUserDataAccess("com.facebook.drawee", uri, "android.content.ContentResolver.query"))) {
            return resolver.query(uri, projection, selection, selectionArgs, sortOrder);
        }
        // Null is also what a failing provider gives, so callers must already null-check the
        // cursor.
        return null;
    }

    public static AssetFileDescriptor contentResolverOpenAssetFileDescriptor(ContentResolver resolver, Uri uri, String mode) throws FileNotFoundException {
        Logger.d("FrescoPim|SafeDK: Partial-Pim> Lcom/safedk/android/internal/partials/FrescoPimBridge;->contentResolverOpenAssetFileDescriptor(Landroid/content/ContentResolver;Landroid/net/Uri;Ljava/lang/String;)Landroid/content/res/AssetFileDescriptor;");

        if (PimBridge.isPIMEnabled("com.facebook.drawee",
                PimBridge.reportUserDataAccess("com.facebook.drawee", uri, "android.content.ContentResolver.openAssetFileDescriptor"))) {
            return resolver.openAssetFileDescriptor(uri, mode);
        }
        // The exception carries no message, so callers cannot tell a denial from missing content.
        throw new FileNotFoundException();
    }

    public static InputStream contentResolverOpenInputStream(ContentResolver resolver, Uri uri) throws FileNotFoundException {
        Logger.d("FrescoPim|SafeDK: Partial-Pim> Lcom/safedk/android/internal/partials/FrescoPimBridge;->contentResolverOpenInputStream(Landroid/content/ContentResolver;Landroid/net/Uri;)Ljava/io/InputStream;");

        if (PimBridge.isPIMEnabled("com.facebook.drawee",
                PimBridge.reportUserDataAccess("com.facebook.drawee", uri, "android.content.ContentResolver.openInputStream"))) {
            return resolver.openInputStream(uri);
        }
        // As with openAssetFileDescriptor, a denial shows up as an ordinary missing-file failure
        // with no message.
        throw new FileNotFoundException();
    }
}
