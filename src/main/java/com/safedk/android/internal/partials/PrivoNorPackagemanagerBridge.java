/*
 * Returns the installed-package list for io.privonor only when
 * PackagemanagerBridge.isPackageManagerEnabled allows it; otherwise the caller gets a new empty
 * ArrayList rather than null, so iteration code works either way.
 */
package com.safedk.android.internal.partials;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.safedk.android.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class PrivoNorPackagemanagerBridge {
    private static final String AD_JOE = "io.privonor";

    public static List<PackageInfo> packageManagerGetInstalledPackages(PackageManager pm, int flags) {
        Logger.d("PrivoNorPackagemanager|SafeDK: Partial-Packagemanager> Lcom/safedk/android/internal/partials/PrivoNorPackagemanagerBridge;->packageManagerGetInstalledPackages(Landroid/content/pm/PackageManager;I)Ljava/util/List;");
        if (PackagemanagerBridge.isPackageManagerEnabled(AD_JOE)) {
            return pm.getInstalledPackages(flags);
        }

        return new ArrayList<>();
    }
}
