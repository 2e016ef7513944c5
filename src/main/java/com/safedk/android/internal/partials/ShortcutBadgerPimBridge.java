/*
 * Wraps four ContentResolver operations made under the "me.leolin.shortcutbadger" key. Each one
 * reports the URI and method name through PimBridge.reportUserDataAccess and uses that call's
 * return value as the category for isPIMEnabled. It then either runs the real call with the
 * caller's arguments or returns a fixed result: null for query and call, a Uri parsed from the key
 * for insert, and 0 for update.
 */
package com.safedk.android.internal.partials;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.safedk.android.utils.Logger;

public class ShortcutBadgerPimBridge {

    public static Cursor contentResolverQuery(ContentResolver targetInstance, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Logger.d("ShortcutBadgerPim|SafeDK: Partial-Pim> Lcom/safedk/android/internal/partials/ShortcutBadgerPimBridge;->contentResolverQuery(Landroid/content/ContentResolver;Landroid/net/Uri;[Ljava/lang/String;Ljava/lang/String;[Ljava/lang/String;Ljava/lang/String;)Landroid/database/Cursor;");
        // Refused queries give null, which callers must already handle because
        // ContentResolver.query may return null too.
        return !PimBridge.isPIMEnabled("me.leolin.shortcutbadger", PimBridge.reportUserDataAccess("me.leolin.shortcutbadger", uri, "android.content.ContentResolver.query")) ? null : targetInstance.query(uri, projection, selection, selectionArgs, sortOrder);
    }

    public static Bundle contentResolverCall(ContentResolver targetInstance, Uri uri, String method, String arg, Bundle extras) {
        Logger.d("ShortcutBadgerPim|SafeDK: Partial-Pim> Lcom/safedk/android/internal/partials/ShortcutBadgerPimBridge;->contentResolverCall(Landroid/content/ContentResolver;Landroid/net/Uri;Ljava/lang/String;Ljava/lang/String;Landroid/os/Bundle;)Landroid/os/Bundle;");
        // Only the URI is reported, so the category depends on the provider URI and not on the
        // method or arg strings handed to call.
        return !PimBridge.isPIMEnabled("me.leolin.shortcutbadger", PimBridge.reportUserDataAccess("me.leolin.shortcutbadger", uri, "android.content.ContentResolver.call")) ? null : targetInstance.call(uri, method, arg, extras);
    }

    public static Uri contentResolverInsert(ContentResolver targetInstance, Uri url, ContentValues values) {
        Logger.d("ShortcutBadgerPim|SafeDK: Partial-Pim> Lcom/safedk/android/internal/partials/ShortcutBadgerPimBridge;->contentResolverInsert(Landroid/content/ContentResolver;Landroid/net/Uri;Landroid/content/ContentValues;)Landroid/net/Uri;");
        // A refused insert returns Uri.parse of the key string, which is non-null but names no
        // inserted row.
        return !PimBridge.isPIMEnabled("me.leolin.shortcutbadger", PimBridge.reportUserDataAccess("me.leolin.shortcutbadger", url, "android.content.ContentResolver.insert")) ? Uri.parse("me.leolin.shortcutbadger") : targetInstance.insert(url, values);
    }

    public static int contentResolverUpdate(ContentResolver targetInstance, Uri uri, ContentValues values, String where, String[] selectionArgs) {
        Logger.d("ShortcutBadgerPim|SafeDK: Partial-Pim> Lcom/safedk/android/internal/partials/ShortcutBadgerPimBridge;->contentResolverUpdate(Landroid/content/ContentResolver;Landroid/net/Uri;Landroid/content/ContentValues;Ljava/lang/String;[Ljava/lang/String;)I");
        // On refusal, 0 reads as "no rows matched", the same result update gives when the
        // selection hits nothing.
        return !PimBridge.isPIMEnabled("me.leolin.shortcutbadger", PimBridge.reportUserDataAccess("me.leolin.shortcutbadger", uri, "android.content.ContentResolver.update")) ? 0 : targetInstance.update(uri, values, where, selectionArgs);
    }
}
