/*
 * Wraps ContentResolver query, delete, insert and update for io.privonor. The result of
 * PimBridge.reportUserDataAccess, given the URI and the qualified method name, is fed straight
 * into PimBridge.isPIMEnabled, so every access is reported whether or not it is then allowed.
 * Denied calls return a neutral value instead of throwing: null, zero rows, or a placeholder Uri.
 */
package com.safedk.android.internal.partials;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.safedk.android.utils.Logger;

/**
 * Content-provider calls for "io.privonor" report the URI and the method name first, then run only if
 * PimBridge permits.
 */
public class PrivoNorPimBridge {
    private static final String AD_JOE = "io.privonor";

    // android.content.ContentResolver
    public static Cursor contentResolverQuery(ContentResolver resolver, Uri uri, String[] projection,
                                              String selection, String[] selectionArgs, String sortOrder) {
        Logger.d("PrivoNorPim|SafeDK: Partial-Pim> Lcom/safedk/android/internal/partials/PrivoNorPimBridge;->contentResolverQuery(Landroid/content/ContentResolver;Landroid/net/Uri;[Ljava/lang/String;Ljava/lang/String;[Ljava/lang/String;Ljava/lang/String;)Landroid/database/Cursor;");
        // reportUserDataAccess runs before the check because Java evaluates arguments first, so a
        // denied query is still reported; denial returns null, which query itself can also return.
        if (PimBridge.isPIMEnabled(AD_JOE, PimBridge.reportUserDataAccess(AD_JOE, uri, "android.content.ContentResolver.query"))) {
            return resolver.query(uri, projection, selection, selectionArgs, sortOrder);
        }

        return null;
    }

    public static int contentResolverDelete(ContentResolver resolver, Uri url, String where, String[] selectionArgs) {
        Logger.d("PrivoNorPim|SafeDK: Partial-Pim> Lcom/safedk/android/internal/partials/PrivoNorPimBridge;->contentResolverDelete(Landroid/content/ContentResolver;Landroid/net/Uri;Ljava/lang/String;[Ljava/lang/String;)I");
        if (PimBridge.isPIMEnabled(AD_JOE, PimBridge.reportUserDataAccess(AD_JOE, url, "android.content.ContentResolver.delete"))) {
            return resolver.delete(url, where, selectionArgs);
        }

        // Zero rows affected on denial, indistinguishable from a delete that matched nothing.
        return 0;
    }

    public static Uri contentResolverInsert(ContentResolver resolver, Uri url, ContentValues values) {
        Logger.d("PrivoNorPim|SafeDK: Partial-Pim> Lcom/safedk/android/internal/partials/PrivoNorPimBridge;->contentResolverInsert(Landroid/content/ContentResolver;Landroid/net/Uri;Landroid/content/ContentValues;)Landroid/net/Uri;");
        if (PimBridge.isPIMEnabled(AD_JOE, PimBridge.reportUserDataAccess(AD_JOE, url, "android.content.ContentResolver.insert"))) {
            return resolver.insert(url, values);
        }

        // Denial returns a Uri parsed from the package string rather than null, so dereferencing
        // the result does not fail, though it is not a row URI from the provider.
        return Uri.parse(AD_JOE);
    }

    public static int contentResolverUpdate(ContentResolver resolver, Uri uri, ContentValues values,
                                         String where, String[] selectionArgs) {
        Logger.d("PrivoNorPim|SafeDK: Partial-Pim> Lcom/safedk/android/internal/partials/PrivoNorPimBridge;->contentResolverUpdate(Landroid/content/ContentResolver;Landroid/net/Uri;Landroid/content/ContentValues;Ljava/lang/String;[Ljava/lang/String;)I");
        if (PimBridge.isPIMEnabled(AD_JOE, PimBridge.reportUserDataAccess(AD_JOE, uri, "android.content.ContentResolver.update"))) {
            return resolver.update(uri, values, where, selectionArgs);
        }

        // As with delete, zero here means either denial or no matching rows.
        return 0;
    }
}
