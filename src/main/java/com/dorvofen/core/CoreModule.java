package com.dorvofen.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.dorvofen.core.exceptions.DependencyCheckException;
import com.dorvofen.core.internal.Utils;

/**
 * The base class which manages behavior shared across the dorvofen services of the MaaS SDK and provides
 * functionality needed to interact with MaaS Core.
 *
 * <p>This is an abstract class which defines behavior which should be shared by any MaaS service
 * built on the Core. Subclasses must run the super constructor and optionally override onCoreInitialized().</p>
 *
 * <p>Modules also intercept state changes and notify subclasses via the following methods, which
 * subclasses may override:<br>
 *      - onCoreInitialized(Context, boolean, boolean)<br>
 *      - onSessionReady()<br>
 *      - onActivityStart(Activity)<br>
 *      - onActivityStop(Activity)<br>
 *      - onReceive(Context, Intent).</p>
 *
 * @see PwCoreSession
 * @see CoreModuleManager
 */
public abstract class CoreModule {

    /**
     * The preferences file name and key are the decimal hash codes of fixed strings. Changing
     * either string moves the record, and every existing install would then look fresh. Each
     * module keeps its own record: the key is followed by the module's package name.
     */
    private static final String PREFS_MODULE_DATA = String.valueOf("com.dorvofen.core.CoreModule!".hashCode());
    private static final String SP_MODULE_VERSION = String.valueOf("com.dorvofen.core.CoreModule!_moduleVersion"
            .hashCode());
    private String mCoreRequiredVersion;
    private String mModuleVersionCode;
    private String mPackageName;
    private boolean mModuleUpdated;
    private boolean mIsFreshModuleInstall;
    private PwCoreSession mCoreSession;
    private CoreModuleManager mCoreModuleManager;
    private boolean mIsInstalled;
    private PwCoreSession.Environment mBuiltFor;
    private int mModuleHttpCacheTtl = 0;

    /**
     * Instantiates a new instance of the CoreModule class.
     *
     * @param packageName         The package name of the module used to initialize it.
     * @param moduleVersionCode   The module's version code.
     * @param coreRequiredVersion The minimum version of the core required by the module (such as
     *                            {@link com.dorvofen.core.Config#SDK_VERSION}).
     * @param builtFor            The {@link com.dorvofen.core.PwCoreSession.Environment} this module was built for.
     */
    public CoreModule(String packageName, String moduleVersionCode, String coreRequiredVersion,
                      PwCoreSession.Environment builtFor) {
        mPackageName = packageName;
        mModuleVersionCode = moduleVersionCode;
        mCoreRequiredVersion = coreRequiredVersion;
        mBuiltFor = builtFor;
        // Construction fails when the required core version is newer than the running core.
        // Parts missing from the running SDK version count as 0.
        if (compareVersions(mCoreRequiredVersion, Config.SDK_VERSION) == 1)
            throw new DependencyCheckException("The MaaS module " + packageName + " requires MaaS Core version " +
                mCoreRequiredVersion + " but found version " + Config.SDK_VERSION);
    }

    /**
     * Set the custom ttl for the module.
     *
     * @param ttl The Time to live of the cached response.
     */
    public void setModuleHttpCacheTtl(int ttl) {
        mModuleHttpCacheTtl = ttl;
    }

    /**
     * Get the custom ttl for the module.
     *
     * @return ttl The Time to live of the cached response.
     */
    public int getModuleHttpCacheTtl() {
        return mModuleHttpCacheTtl;
    }

    /**
     * Return which version is newer, or if they are identical.<br> Note: version parts that are
     * not plain numbers, such as "3-alpha", are compared as -1.
     *
     * @param versionOne The first version to compare.
     * @param versionTwo The second version to compare.
     * @return If versionOne is newer than versionTwo, then return 1.<br>If they are identical,
     * then return 0.<br>If versionTwo is newer than versionOne, then return -1.
     */
    static int compareVersions(String versionOne, String versionTwo) {

        // Null and blank versions sort below any non-blank version, and two blank versions are
        // equal.
        if ((versionOne == null || versionOne.trim().length() == 0) && (versionTwo == null ||
                versionTwo.trim().length() == 0))
            return 0;
        else if (versionOne == null || versionOne.trim().length() == 0)
            return -1;
        else if (versionTwo == null || versionTwo.trim().length() == 0)
            return 1;

        // Parts are compared only up to the length of versionOne. If versionTwo has fewer parts,
        // its missing parts count as 0. If it has more, its extra parts are
        // ignored, so "1.2" and "1.2.5" compare as equal.
        String[] versionOneParts = versionOne.split("\\.");
        String[] versionTwoParts = versionTwo.split("\\.");
        for (int i = 0, j = versionOneParts.length; i < j; i++) {
            int oneInt;
            try {
                oneInt = Integer.parseInt(versionOneParts[i]);
            } catch (NumberFormatException e) {
                // A non-numeric part becomes -1, so "3-alpha" sorts below "0" at the same
                // position.
                oneInt = -1;
            }
            int twoInt;
            try {
                twoInt = i < versionTwoParts.length ? Integer.parseInt(versionTwoParts[i]) : 0;
            } catch (NumberFormatException e) {
                twoInt = -1;
            }

            if (oneInt > twoInt)
                return 1;
            else if (oneInt < twoInt)
                return -1;
        }
        return 0;
    }

    /**
     * Gets the module's package name (same as
     * {@link com.dorvofen.core.CoreModule#CoreModule(String, String, String, com.dorvofen.core.PwCoreSession.Environment)}).
     *
     * @return The module's package name, used to indentify the module.
     */
    public String getPackageName() {
        return mPackageName;
    }

    /**
     * Called when {@link com.dorvofen.core.PwCoreSession} has finished initialization.
     *
     * @param context         The current context.
     * @param wasCoreUpdated  Whether or not MaaS Core has been newly updated (only <code>true</code> for one app run).
     * @param isFreshFirstRun Whether or not this is the first time that the core has been run
     *                        on this device.
     */
    protected void onCoreInitialized(Context context, boolean wasCoreUpdated, boolean isFreshFirstRun) {
        // The flags are recomputed and the stored record is overwritten on every call. Calling
        // this twice in one run clears the update flag on the second call. The core-level flags
        // passed in are not used here.
        boolean[] checks = checkForUpdateFlags(context, mPackageName, mModuleVersionCode);
        mIsFreshModuleInstall = checks[0];
        mModuleUpdated = checks[1];
    }

    /**
     * Gets the module's version (same as {@link com.dorvofen.core.CoreModule#CoreModule(String, String, String, com.dorvofen.core.PwCoreSession.Environment)}).
     *
     * @return The installed version code of the module.
     */
    public String getInstalledVersionCode() {
        return mModuleVersionCode;
    }

    /**
     * Gets the version of MaaS core that this module requires.
     *
     * @return The minimum required core version that this module requires.
     */
    public String getCoreVersionRequirement() {
        return mCoreRequiredVersion;
    }

    /**
     * True if module has been updated for this app run. Only true for one app lifecycle.
     */
    public boolean isModuleUpdated() {
        return mModuleUpdated;
    }

    /**
     * True if this is the first time that app is being run with a dorvofen module. Only true for one
     * app lifecycle.
     */
    public boolean isFreshModuleInstall() {
        return mIsFreshModuleInstall;
    }

    /**
     * Check for updates, this detection method uses the shared preferences as a record of the last known version of the SDK. This class manages this record automatically.
     *
     * @param context     The required Android context.
     * @param packageName The package name of the module whose record is checked.
     * @param versionCode The SDK version.
     * @return Index 0 of the array will contain true if this is a fresh install. Index 1 will contain true if this is a recent update.
     */
    static boolean[] checkForUpdateFlags(Context context, String packageName, String versionCode) {
        // A null stored value means no version was ever recorded in these preferences, which marks
        // a fresh install. An empty string is stored as-is and counts as an earlier install.
        String appRecordedVersionCode = getStoredApplicationVersionCode(context, packageName);
        boolean isFreshInstall = appRecordedVersionCode == null;

        // The running version is written before the comparison, so the update flag is true only on
        // the first run after a change. On the next run the stored and running codes match.
        storeApplicationVersionCode(context, packageName, versionCode);

        boolean isUpdated = false;
        if (isFreshInstall) {
            // A fresh install is also reported as an update, so both flags are true on the first
            // run.
            isUpdated = true;
        } else if (appRecordedVersionCode != null && versionCode != null) {
            String[] appRecordedVersionCodeParts = appRecordedVersionCode.split("\\.");
            String[] runningVersionCodeParts = versionCode.split("\\.");
            // The loop walks the recorded version's parts and indexes the running one with the
            // same index, stopping when the running code has no more parts. A non-numeric part in
            // either code counts as -1.
            for (int i = 0, j = appRecordedVersionCodeParts.length; i < j && i < runningVersionCodeParts.length; i++) {
                final int runningValue = parseVersionPart(runningVersionCodeParts[i]);
                final int recordedValue = parseVersionPart(appRecordedVersionCodeParts[i]);

                // Only a larger running part marks an update. A smaller part does not stop the
                // loop, so "2.0" recorded against "1.5" running still reaches the second part and
                // reports an update because 5 > 0.
                if (runningValue > recordedValue) {
                    // App has been updated, update the values.
                    isUpdated = true;

                    // This repeats the write already done above, so removing it leaves the stored
                    // value unchanged.
                    storeApplicationVersionCode(context, packageName, versionCode);
                    break;
                }
            }
        }
        // Index 0 is the fresh-install flag and index 1 is the update flag. Callers depend on this
        // order.
        return new boolean[]{isFreshInstall, isUpdated};
    }

    private static int parseVersionPart(String part) {
        try {
            return Integer.parseInt(part);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Get the stored application version code.
     *
     * @param context     The required Android context.
     * @param packageName The package name of the module.
     */
    static String getStoredApplicationVersionCode(Context context, String packageName) {
        SharedPreferences settings = Utils.getSharedPreferences(context, PREFS_MODULE_DATA);
        return settings.getString(SP_MODULE_VERSION + packageName, null);
    }

    /**
     * Store new application version code.
     *
     * @param context     The required Android context.
     * @param packageName The package name of the module.
     * @param versionCode The SDK version.
     */
    static void storeApplicationVersionCode(Context context, String packageName, String versionCode) {
        SharedPreferences preferences = Utils.getSharedPreferences(context, PREFS_MODULE_DATA);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(SP_MODULE_VERSION + packageName, versionCode);
        // commit() writes synchronously, so the record is on disk before the update check returns.
        editor.commit();
    }

    /**
     * Getter for the current core module manager.
     *
     * @return the core module manager.
     */
    public CoreModuleManager getCoreModuleManager() {
        return mCoreModuleManager;
    }

    /**
     * Used internally by MaaS Core, do not call.
     *
     * @hide
     */
    protected void setCoreModuleManager(CoreModuleManager coreModuleManager) {
        mCoreModuleManager = coreModuleManager;
    }

    /**
     * Gets the current PwCoreSession.
     *
     * @return the PwCoreSession for this instance
     */
    public PwCoreSession getCoreSession() {
        return mCoreSession;
    }

    /**
     * Used internally by MaaS Core, do not call.
     *
     * @hide
     */
    protected void setCoreSession(PwCoreSession coreSession) {
        mCoreSession = coreSession;
    }

    /**
     * Used internally by MaaS Core, do not call.
     *
     * @hide
     */
    protected void setInstalled(boolean installed) {
        mIsInstalled = installed;
    }

    /**
     * Returns whether the PwCoreModule is installed in a PwCoreSession.
     *
     * @return <code>true</code> if the module is installed, <code>false</code> otherwise.
     */
    public boolean isInstalled() {
        return mIsInstalled;
    }

    /**
     * Gets the Environment this module was built for.
     *
     * @return The {@link com.dorvofen.core.PwCoreSession.Environment} this module was built for.
     */
    public PwCoreSession.Environment getBuildEnvironment() {
        return mBuiltFor;
    }

    /**
     * Checks that the app is set up for this module; throws {@link IllegalStateException} if not.
     *
     * @param context The current context.
     */
    public void validateSetup(Context context) {
    }

    /**
     * Releases what the module holds.
     *
     * @param context The current context.
     */
    public void cleanUp(Context context) {
    }

    /**
     * Called when the session is ready.
     *
     * Allows for interaction with other session modules.
     */
    protected void onSessionReady() {
    }

    /**
     * Called when an Activity we are aware of has started.
     *
     * @param activity The activity starting.
     */
    protected void onActivityStart(Activity activity) {
    }

    /**
     * Called when an Activity we are aware of has stopped.
     *
     * @param activity The activity stopping.
     */
    protected void onActivityStop(Activity activity) {
    }

    /**
     * Called when a broadcast is received.
     * @param context The context the receiver is running in.
     * @param intent The intent being received.
     */
    protected void onReceive(Context context, Intent intent) {
    }

    @Override
    public String toString() {
        return getPackageName() + ": " + getInstalledVersionCode() + " - "
                + getBuildEnvironment();
    }

}
