package com.dorvofen.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import androidx.annotation.NonNull;

import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public final class ServiceUtils {

    private ServiceUtils() {
    }

    /**
     * <p>
     * Converts a non-explicit intent to an explicit intent and returns all
     * the explicit intents
     * <p>
     *
     * @param context
     *            The Android context.
     * @param nonExplicitIntent
     *            The nonExplicitIntent to be converted.
     */
    @NonNull
    public static List<Intent> convertImplicitIntentToExplicitIntent(
            Context context, Intent nonExplicitIntent) {
        List<Intent> explicitIntentList = new ArrayList<>();
        PackageManager pm = context.getPackageManager();
        // With no PackageManager the result is empty, never null, keeping the @NonNull contract.
        if(pm == null){
            return explicitIntentList;
        }
        List<ResolveInfo> services = pm.queryIntentServices(nonExplicitIntent,
                0);
        if (services != null && !services.isEmpty()) {
            for (ResolveInfo serviceInfo : services) {
                // The package is taken from the matched service, so services in other packages
                // are addressed correctly as well.
                ComponentName component = new ComponentName(
                        serviceInfo.serviceInfo.packageName,
                        serviceInfo.serviceInfo.name);
                // Copies the original intent so its action, data and extras carry over, while the
                // source intent itself is left without a component.
                Intent explicitIntent = new Intent(nonExplicitIntent);
                // The returned value is ignored because setComponent changes the copy in place.
                safedk_Intent_setComponent(explicitIntent, component);
                explicitIntentList.add(explicitIntent);
            }
        }
        return explicitIntentList;
    }

    /**
     * Logged wrapper around {@link Intent#setComponent(ComponentName)}; returns
     * an empty Intent when the given intent is null.
     */
    public static Intent safedk_Intent_setComponent(Intent intent, ComponentName component) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->setComponent(Landroid/content/ComponentName;)Landroid/content/Intent;");
        // A null intent yields a placeholder object instead of a NullPointerException.
        if (intent == null) {
            return (Intent) DexBridge.generateEmptyObject("Landroid/content/Intent;");
        }
        return intent.setComponent(component);
    }
}
