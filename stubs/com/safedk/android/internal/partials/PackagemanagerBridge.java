// Stand-in for the SafeDK monitor: package-manager access is open to every SDK.
package com.safedk.android.internal.partials;

public class PackagemanagerBridge {
    public static boolean isPackageManagerEnabled(String sdk) {
        return true;
    }
}
