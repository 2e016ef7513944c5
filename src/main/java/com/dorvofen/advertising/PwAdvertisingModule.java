package com.dorvofen.advertising;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.dorvofen.advertising.internal.AdRequestImpl;
import com.dorvofen.advertising.internal.DeviceCapabilities;
import com.dorvofen.advertising.internal.NativeAdLoader;
import com.dorvofen.advertising.internal.PwAdActivity;
import com.dorvofen.advertising.internal.Utils;
import com.dorvofen.advertising.internal.cache.DorvofenAdsCache;
import com.dorvofen.core.CoreModule;
import com.dorvofen.core.PwCoreSession;

/**
 * This module is responsible for requesting ads to display
 * inside your application and notifying your app of its ready status.
 */
public final class PwAdvertisingModule extends CoreModule {

    /**
     * Passed to the core module as this module's package name.
     */
    protected static final String PACKAGE_NAME = "MaasAdvertising";
    private static final String REQUEST_END_POINT = "adrequest.php";
    private static final String TAG = "PW";
    private static String mBaseUrl;
    private static String mHomeFolder;

    /**
     * Default cache size. Currently 256 MB.
     */
    public static final long DEFAULT_CACHE_SIZE = 256L * 1024L * 1024L;

    /**
     * Instance of this module.
     */
    private static PwAdvertisingModule mInstance;

    /**
     * Production is the default until setEnvironment is called, and the built URL follows
     * whichever environment is current at build time.
     */
    private static Environment mEnvironment = Environment.PROD;

    /**
     * Scheme switching in buildBaseUrl starts from the secure setting, so https is used unless
     * enableSSH(false) is called.
     */
    private static boolean mEnableSSH = true;

    /**
     * Private constructor.
     */
    private PwAdvertisingModule() {
        // The module's own version, then the core version it requires.
        super(PACKAGE_NAME, BuildConfig.VERSION_NAME, BuildConfig.CORE_REQUIRED_VERSION,
                PwCoreSession.getInstance().getEnvironment());
    }

    /**
     * Retrieves the PwAdvertisingModule instance.
     *
     * @return The {@link PwAdvertisingModule} Singleton.
     */
    public static PwAdvertisingModule getInstance() {

        // The check and assignment are not synchronized; two threads calling at once on first use
        // could each build an instance.
        if (mInstance == null) {
            mInstance = new PwAdvertisingModule();
        }

        return mInstance;
    }

    /**
     * Retrieves the PwAdvertisingModule instance.
     *
     * @deprecated Use {@link #getInstance()} instead.
     */
    @Deprecated
    public static PwAdvertisingModule get() {
        return getInstance();
    }


    @Override
    public void validateSetup(final Context context) {
        // Setup fails fast without network permission, since no ad request could succeed.
        if (!Utils.hasPermission(context, android.Manifest.permission.INTERNET)) {
            throw new IllegalStateException("PwAdvertisingModule requires the \"INTERNET\" permission.");
        }

        PackageManager pm = context.getPackageManager();
        ComponentName cn = new ComponentName(context.getPackageName(),
                PwAdActivity.class.getCanonicalName());

        
        try {
            // Looking up the activity with metadata both confirms it is declared in the manifest
            // and exposes its configChanges flags.
            ActivityInfo ai = pm.getActivityInfo(cn, PackageManager.GET_META_DATA);
            String message = "Missing configChanges option(s).  Required options: keyboard|keyboardHidden|orientation";
            int requiredConfig = ActivityInfo.CONFIG_KEYBOARD | ActivityInfo.CONFIG_KEYBOARD_HIDDEN | ActivityInfo.CONFIG_ORIENTATION;
            // Screen size changes are reported separately from orientation from this API level on,
            // so the activity must declare screenSize as well or it would restart on rotation.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                requiredConfig |= ActivityInfo.CONFIG_SCREEN_SIZE;
                message += "|screenSize";
            }

            // All required bits must be present; a declaration with only some of them still fails.
            if ((ai.configChanges & requiredConfig) != requiredConfig) {
                throw new IllegalStateException(message);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A missing activity is reported as a setup error rather than the lookup exception so
            // callers see one exception type.
            throw new IllegalStateException("PwAdvertisingModule requires the \"PwAdActivity\" activity.");
        }

        /*
        Check in the background whether an advertising ID is available.
         */
        AsyncTask<Boolean, Boolean, Boolean> task = new AsyncTask<Boolean, Boolean, Boolean>() {
            @Override
            protected Boolean doInBackground(Boolean... params) {
                // The lookup runs off the main thread; a null result means no advertising ID is
                // available.
                return DeviceCapabilities.getAdvertiserInfo(context) != null;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                if (result) {
                    // A duration of zero is the short toast length.
                    Toast.makeText(context, "PwAdvertising module was set up properly!", 0).show();
                } else {
                    Toast.makeText(context, "Include Google Play Services support for enhanced ad delivery", Toast.LENGTH_LONG).show();
                    Log.e(TAG, "Advertising ID not available. Include Google Play Services support for enhanced ad delivery.");
                }

            }
        };

        // From this API level AsyncTask runs serially by default, so the thread pool executor is
        // chosen to keep this check from queueing behind other tasks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, false);
        else
            task.execute(false);
    }

    @Override
    public void cleanUp(final Context context) {

        // Cleanup is attempted only when the cache was enabled, and any failure is logged rather
        // than thrown so module cleanup always completes.
        final DorvofenAdsCache dorvofenCache = DorvofenAdsCache.getDorvofenVideoCache(context);

        if (dorvofenCache.isCacheEnabled()) {
            try {
                dorvofenCache.cleanUp();
            } catch (Exception e) {
                Log.w(TAG, "Clean up Error: " + e.getMessage());
            }
        }

    }

    /**
     * Sets the video ads cache size
     *
     * @param cacheSize Max cache size in bytes.
     *
     * @throws IllegalArgumentException If the cache size is not valid.
     * @throws IllegalStateException If the cache configuration fails.
     */
    public void setAdsCacheSize(final Context context, final long cacheSize)
            throws IllegalArgumentException, IllegalStateException {

        final DorvofenAdsCache dorvofenCache = DorvofenAdsCache.getDorvofenVideoCache(context);

        // The size is validated before the enabled check, so an invalid size is rejected even when
        // the cache is already configured.
        boolean isValidSize = dorvofenCache.isValidMaxCacheSize(cacheSize);

        if (!isValidSize) {
            throw new IllegalArgumentException("Invalid max cache size: " + cacheSize);
        }

        // A cache that is already enabled keeps its current size; calling this again with a new
        // valid size has no effect.
        if (!dorvofenCache.isCacheEnabled()) {
            try {
                dorvofenCache.configureCache(cacheSize);
            } catch (IllegalStateException e) {
                Log.w(TAG, "Cache init error: " + e.getMessage());
                // The cause is rethrown with its message so the caller sees why configuration
                // failed.
                throw new IllegalStateException("Cache initializion failed. : " + e.getMessage());
            }
        }
    }

    /**
     * Gets the video ads cache size
     *
     * @return Max cache size in bytes.
     */
    public long getCacheSize(final Context context) {
        return DorvofenAdsCache.getDorvofenVideoCache(context).getCacheSize();
    }

    void setEnvironment(Environment environment) {
        mEnvironment = environment;
        // The URL is rebuilt on every setting change so getBaseUrl never returns a URL for a
        // previous environment.
        buildBaseUrl();
    }

    public String getBaseUrl() {
        // The URL is built lazily on first use, from the default settings if none were changed.
        if (mBaseUrl == null) {
            buildBaseUrl();
        }
        return mBaseUrl;
    }

    private static void buildBaseUrl() {
        String baseURL;
        switch (mEnvironment) {
            case DEV:
                baseURL = BuildConfig.REQUEST_DEV_BASE_URL;
                break;

            case STAGE:
                baseURL = BuildConfig.REQUEST_STAGING_BASE_URL;
                break;

            case PROD:
            default:
                baseURL = BuildConfig.REQUEST_PROD_BASE_URL;
                break;
        }
        // The home folder only applies to the development server; for example with home "alice"
        // the DEV URL becomes the dev base plus "alice/adrequest.php".
        if (mHomeFolder != null && mEnvironment.equals(Environment.DEV))
            baseURL = baseURL + mHomeFolder;

        baseURL += REQUEST_END_POINT;

        // Switch the URL scheme according to the SSL setting.
        if (mEnableSSH) {
            // The contains check prevents an already secure URL from becoming "httpss".
            if (!baseURL.contains("https")) {
                baseURL = baseURL.replace("http", "https");
            }
        } else {
            // Replacing the first "https" with "http" downgrades every base URL, which all start
            // with https.
            baseURL = baseURL.replace("https", "http");
        }
        mBaseUrl = baseURL;
    }

    /**
     * Points ad requests at the given ad server base URL instead of the environment's; the request
     * end point is appended to it. A later environment, home folder or scheme change rebuilds the
     * URL from the environment.
     */
    public void setAdserverURL(String adserverURL) {
        mBaseUrl = adserverURL + REQUEST_END_POINT;
    }

    void setHomeFolderOnUrl(String home) {
        // Null and empty both clear the folder, and a trailing slash is added so the endpoint name
        // joins as a path segment.
        if (home != null && !home.isEmpty())
            mHomeFolder = home + "/";
        else
            mHomeFolder = "";

        buildBaseUrl();
    }

    /**
     * Despite the name, this flag selects between https and http in the built URL.
     */
    void enableSSH(boolean sslEnabled) {
        mEnableSSH = sslEnabled;
        buildBaseUrl();
    }

    /**
     * Creates and returns a {@link PwAdRequest} for the given zone, to be used with the
     * various {@code getAd} methods as well as {@link PwAdLoader}.
     *
     * @param zone is the flight code associated with your ads
     * @return {@link PwAdRequest} instance.
     *
     * @deprecated Use {@link PwAdRequest.Builder#Builder(String)} instead.
     */
    @Deprecated
    public PwAdRequest getAdRequestForZone(String zone) {
        // The builder is created and immediately turned into a request, so the request has only
        // the zone and default settings.
        return getAdRequestBuilder(zone).getPwAdRequest();
    }

    /**
     * Creates and returns a {@link PwAdRequest.Builder} for use with the various "getAd" methods.
     *
     * @param zone is the flight code associated with your ads
     * @return {@link PwAdRequest.Builder} instance.
     *
     * @deprecated Use {@link PwAdRequest.Builder#Builder(String)} instead.
     */
    @Deprecated
    public PwAdRequest.Builder getAdRequestBuilder(String zone) {
        return new AdRequestImpl.BuilderImpl(zone);
    }

    /**
     * Creates and returns a {@link PwNativeAd} instance for the given zone.
     *
     * @param context The context.
     * @param zone The zone associated with this ad.
     * @return The native ad.
     */
    @Deprecated
    public PwNativeAd getNativeAdForZone(Context context, String zone) {
        return PwNativeAd.getInstance(context, zone);
    }

    /**
     * Creates and returns a {@link PwNativeAd} instance for the given request.
     *
     * @param context The context.
     * @param request The request object used for requesting a particular ad type.
     * @return The native ad.
     *
     * @deprecated Use {@link PwNativeAd#getInstance(Context, PwAdRequest)} instead.
     */
    @Deprecated
    public PwNativeAd getNativeAd(Context context, PwAdRequest request) {
        return PwNativeAd.getInstance(context, request);
    }

    /**
     * Returns a new instance of {@link PwAdLoader<PwNativeAd>}.
     *
     * @return The native ad loader.
     *
     * @deprecated Use {@link PwAdLoader#loadNativeAds(Context, String, int, PwAdLoader.PwAdLoaderListener)} instead.
     */
    @Deprecated
    public PwAdLoader<PwNativeAd> getNativeAdLoader() {
        // Each call returns a new loader with no zone, matching PwAdLoader.getNativeAdLoader.
        PwAdLoader<PwNativeAd> loader = new NativeAdLoader();
        return loader;
    }

    /**
     * Returns a new instance of {@link PwBannerAdView} for your application.
     *
     * @param context The application context.
     * @return The banner ad view.
     *
     * @deprecated Use {@link PwBannerAdView#getBannerAd(Context)} instead.
     */
    @Deprecated
    public PwBannerAdView getAdBannerView(Context context) {
        return PwBannerAdView.getBannerAd(context);
    }

    /**
     * Returns a new instance of {@link PwInterstitialAd} for your application.
     *
     * @param context The application context.
     * @param zone The zone associated with this ad instance.
     * @return The interstitial ad.
     *
     * @deprecated Use {@link PwInterstitialAd#getInstance(Context, String)} instead.
     */
    @Deprecated
    public PwInterstitialAd getInterstitialAdForZone(Context context, String zone) {
        return PwInterstitialAd.getInstance(context, zone);
    }

    /**
     * Returns a new instance of {@link PwInterstitialAd} for your application.
     *
     * @param context The application context.
     * @param request The request object used for requesting a particular ad type.
     * @return The interstitial ad.
     *
     *  @deprecated Use {@link PwInterstitialAd#getInstance(Context, PwAdRequest)} instead.
     */
    @Deprecated
    public PwInterstitialAd getInterstitialAd(Context context, PwAdRequest request) {
        return PwInterstitialAd.getInstance(context, request);
    }

    /**
     * Returns a new instance of {@link PwVideoInterstitialAd} for the given request.
     *
     * @deprecated
     */
    @Deprecated
    public PwVideoInterstitialAd getVideoInterstitialAd(Context context, PwAdRequest request) {
        return PwVideoInterstitialAd.getVideoInterstitialAd(context, request);
    }

    /**
     * Returns a new instance of {@link PwVideoInterstitialAd} for your application.
     *
     * @param context The application context.
     * @param zone The zone which will be passed as part of the request.
     * @return The video interstitial ad.
     *
     * @deprecated Use {@link PwVideoInterstitialAd#getInstance(Context, String)} instead.
     */
    @Deprecated
    public PwVideoInterstitialAd getVideoInterstitialAdForZone(Context context, String zone) {
        return PwVideoInterstitialAd.getInstance(context, zone);
    }

    /**
     * The possible environments.
     */
    public enum Environment {
        /**
         * Development server environment.
         */
        DEV,
        /**
         * Stage server environment.
         */
        STAGE,
        /**
         * Production server environment.
         */
        PROD,
    }

}
