/*
 * Routes three ContentResolver reads from one package through a report-then-check sequence. Each
 * method logs, then reports the access to PimBridge.reportUserDataAccess with the package name,
 * the URI and a label naming the intercepted call. It then passes the string that call returns to
 * PimBridge.isPIMEnabled. A denied query yields null, and a denied descriptor or stream open
 * throws FileNotFoundException.
 */
package com.safedk.android.internal.partials;

import android.content.ContentResolver;
import android.net.Uri;

import com.safedk.android.utils.Logger;

import java.io.FileNotFoundException;

/**
 *
 * Partial Bridge class for handling com.helpshift package calls to: query, openFileDescriptor, openInputStream
 * Returning a safe values if needed (using the classes existing in the package namespace)
 */
public class HelpShiftPimBridge {

    private static String enabledPkg = "com.helpshift";
    /**
     * Label used by query only; the other two methods pass their own call names inline.
     */
    private static String dataLeakType = "android.content.ContentResolver.query";
    /**
     * Partial Bridge: query method, reports the access to user data
     * @return the query cursor if allowed to access, else - null
     */
    public static android.database.Cursor contentResolverQuery(ContentResolver targetInstance, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        Logger.d("HelpShiftPim|SafeDK: Partial-Pim> Lcom/safedk/android/internal/partials/HelpShiftPimBridge;->contentResolverQuery(Landroid/content/ContentResolver;Landroid/net/Uri;[Ljava/lang/String;Ljava/lang/String;[Ljava/lang/String;Ljava/lang/String;)Landroid/database/Cursor;");
        // Reporting happens before the check, so even denied accesses are reported, and the check
        // uses the returned string rather than the raw uri.
        String requestedURI = PimBridge.reportUserDataAccess(enabledPkg, uri, dataLeakType);
        // Null on denial is a result ContentResolver.query can itself return, so callers that
        // already test for a null cursor cope with it.
        return PimBridge.isPIMEnabled(enabledPkg,requestedURI)? targetInstance.query(uri, projection, selection, selectionArgs, sortOrder): null;
    }

    public static android.os.ParcelFileDescriptor contentResolverOpenFileDescriptor(ContentResolver targetInstance, Uri uri, String mode) throws FileNotFoundException
    {
        Logger.d("HelpShiftPim|SafeDK: Partial-Pim> Lcom/safedk/android/internal/partials/HelpShiftPimBridge;->contentResolverOpenFileDescriptor(Landroid/content/ContentResolver;Landroid/net/Uri;Ljava/lang/String;)Landroid/os/ParcelFileDescriptor;");
        String requestedURI = PimBridge.reportUserDataAccess(enabledPkg, uri, "android.content.ContentResolver.openFileDescriptor");
        // Denial uses the exception openFileDescriptor already declares, so the target looks
        // absent instead of a descriptor being returned.
        if (!PimBridge.isPIMEnabled(enabledPkg,requestedURI)) {
            throw new FileNotFoundException();
        } else {
            return targetInstance.openFileDescriptor(uri, mode);
        }
    }

    public static java.io.InputStream contentResolverOpenInputStream(ContentResolver targetInstance, Uri uri) throws FileNotFoundException
    {
        Logger.d("HelpShiftPim|SafeDK: Partial-Pim> Lcom/safedk/android/internal/partials/HelpShiftPimBridge;->contentResolverOpenInputStream(Landroid/content/ContentResolver;Landroid/net/Uri;)Ljava/io/InputStream;");
        String requestedURI = PimBridge.reportUserDataAccess(enabledPkg, uri, "android.content.ContentResolver.openInputStream");
        if (!PimBridge.isPIMEnabled(enabledPkg,requestedURI)) {
            throw new FileNotFoundException();
        }else {
            return targetInstance.openInputStream(uri);
        }
    }

}
