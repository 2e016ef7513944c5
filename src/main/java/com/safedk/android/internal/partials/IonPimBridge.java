package com.safedk.android.internal.partials;

import android.content.ContentResolver;
import android.net.Uri;

import com.safedk.android.utils.Logger;

import java.io.FileNotFoundException;

/**
 *
 * Partial Bridge class for handling com.koushikdutta.ion package calls to: openInputStream
 * Returning a safe values if needed (using the classes existing in the package namespace)
 */
public class IonPimBridge {

    /**
     * Package whose PIM permission is checked and reported.
     */
    private static String enabledPkg = "com.koushikdutta.ion";
    /**
     * Access type recorded with each report from this class.
     */
    private static String dataLeakType = "android.content.ContentResolver.openInputStream";

    /**
     * Partial Bridge: openInputStream method. Reports the access to user PIM information
     * and blocks it if needed.
     * @param targetInstance is the target instance that might have access to the user PIM.
     * @param uri is the URI route to the user PIM.
     * @return the given target instance openInputStream if allowed to access, else - throw FileNotFoundException
     */
    public static java.io.InputStream contentResolverOpenInputStream(ContentResolver targetInstance, Uri uri) throws FileNotFoundException
    {
        Logger.d("IonPim|SafeDK: Partial-Pim> Lcom/safedk/android/internal/partials/IonPimBridge;->contentResolverOpenInputStream(Landroid/content/ContentResolver;Landroid/net/Uri;)Ljava/io/InputStream;");
        // Reporting happens before the permission check, so blocked attempts are recorded too.
        String requestedURI = PimBridge.reportUserDataAccess(enabledPkg, uri, dataLeakType);
        if (!PimBridge.isPIMEnabled(enabledPkg,requestedURI)){
            throw new FileNotFoundException();
        }else{
            return targetInstance.openInputStream(uri);
        }
    }
}
