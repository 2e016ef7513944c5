/*
 * Installs modules in order and keeps them, so broadcast intents can be passed to each one.
 */
package com.dorvofen.core;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the modules installed in the core session and hands the core's events on to them.
 */
public final class CoreModuleManager {

    private final List<CoreModule> mInstallModules = new ArrayList<>();

    /**
     * Validates the module's setup, joins it to the session and tells it the core is initialized.
     */
    void install(Context context, PwCoreSession session, CoreModule module) {
        // Validation runs first; if it throws, the module is neither set up nor added to the list.
        module.validateSetup(context);
        module.setCoreSession(session);
        module.setCoreModuleManager(this);
        module.setInstalled(true);
        mInstallModules.add(module);
        PwCoreModule core = PwCoreModule.getInstance();
        // Each module receives the core's update and fresh-install flags and then the
        // session-ready call at install time, before any later module is installed.
        module.onCoreInitialized(context, core.isModuleUpdated(), core.isFreshModuleInstall());
        module.onSessionReady();
    }

    public List<CoreModule> getInstallModules() {
        // Returns the live list, so callers also see modules installed later.
        return mInstallModules;
    }

    public void onReceive(Context context, Intent intent) {
        // Modules receive the intent in install order, with the core module first when
        // PwCoreSession.start installed them.
        for (CoreModule module : mInstallModules) {
            module.onReceive(context, intent);
        }
    }
}
