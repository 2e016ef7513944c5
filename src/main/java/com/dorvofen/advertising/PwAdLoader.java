package com.dorvofen.advertising;

import android.content.Context;

import androidx.annotation.NonNull;

import com.dorvofen.advertising.internal.NativeAdLoader;

import java.util.List;

/**
 * Abstract class which is inherited by objects capable of loading multiple ads
 * of a given type. Instantiate using {@link PwAdLoader#loadNativeAds(Context, String,
 * int, PwAdLoader.PwAdLoaderListener) loadNativeAds} and the listener will be
 * notifed when ads are successfully returned, or when there's an error.
 */
public abstract class PwAdLoader<T> {

    /**
     * Loads a list of {@link PwNativeAd} objects used for displaying
     * user content and advertisements.
     *
     * @param context The context.
     * @param zone The ad zone which will be passed to each of the ads loaded
     * by this loader.
     * @param count Number of {@link PwNativeAd} objects to load.
     * @param listener Your implementation of {@link PwAdLoader.PwAdLoaderListener PwAdLoaderListener} which will be
     * notified of the status of this ad load request.
     * @return Instance of the newly created {@link PwAdLoader} object.
     */
    public static PwAdLoader<PwNativeAd> loadNativeAds(@NonNull Context context, @NonNull String zone,
                                                       int count, PwAdLoaderListener<PwNativeAd> listener) {
        // The loader keeps the zone it was built with; every ad it loads is requested for that
        // zone.
        PwAdLoader<PwNativeAd> loader = new NativeAdLoader(zone);
        // The load starts before the loader is returned, so the listener may be called for a
        // request the caller has not yet stored a reference to. Keep the returned loader if the
        // request may need cancelling.
        loader.loadAds(context, count, listener);
        return loader;
    }

    /**
     * Protected constructor to ensure users do not try to instantiate this class.
     */
    protected PwAdLoader() {
    }

    /**
     * Starts an asynchronous ad load request. Make sure the generic type of this
     * {@link PwAdLoader} matches the generic type being passed to the
     * listener. Both generic types represent the object that will be returned on success.
     *
     * @param context The context.
     * @param count Number of {@link T} objects to load.
     * @param listener Your implementation of {@link PwAdLoader.PwAdLoaderListener PwAdLoaderListener} which will be
     * notified of the status of this ad load request.
     */
    public abstract void loadAds(Context context, int count, PwAdLoaderListener<T> listener);

    /**
     * Starts an asynchronous ad load request using the given request. Make sure the generic
     * type of this {@link PwAdLoader} matches the generic type being passed to the
     * listener. Both generic types represent the object that will be returned on success.
     *
     * @param context The context.
     * @param count Number of {@link T} objects to load.
     * @param listener Your implementation of {@link PwAdLoader.PwAdLoaderListener PwAdLoaderListener} which will be
     * notified of the status of this ad load request.
     * @deprecated Please use {@link PwAdLoader#loadAds(Context, int, PwAdLoaderListener)}
     */
    @Deprecated
    public abstract void multiLoad(Context context, PwAdRequest request, int count,
                                   PwAdLoaderListener<T> listener);

    /**
     * Cancels a current asynchronous {@link #loadAds(Context, int, PwAdLoader.PwAdLoaderListener)} or
     * {@link #multiLoad(Context, PwAdRequest, int, PwAdLoaderListener)} operation. You may want to
     * call this if your Activity has been paused, for example.
     */
    public abstract void cancelLoad();

    /**
     * Returns the keywords currently associated with ad requests made by this
     * ad loader.
     *
     * @return The keywords for this ad loader.
     */
    public abstract List<String> getKeywords();

    /**
     * Modifies the keywords associated with each ad request made by this ad loader.
     *
     * @param keywords The keywords to associate with this ad loader.
     */
    public abstract void setKeywords(List<String> keywords);

    /**
     * Returns the (flightCode/zone) associated with ad requests made by this ad loader.
     *
     * @return The zone for this ad loader.
     */
    public abstract String getZone();

    /**
     * Modifies the (flightCode/zone) associated with each ad request made by this ad loader.
     *
     * @param zone The zone to associate with this ad loader.
     */
    public abstract void setZone(String zone);

    /**
     * If set to true, ads returned from this loaded will be in "test mode",
     * in other words, not real ads.
     *
     * @param testMode True if should be in test mode, false otherwise.
     */
    public abstract void setTestMode(boolean testMode);

    /**
     * Identifies if he ad loader is in "test mode", in other words, not real ads.
     *
     * @return True if should be in test mode, false otherwise.
     */
    public abstract boolean isTestMode();

    /**
     * Forces an update to the location associated with each request made by
     * this ad loader.
     *
     * @param lat The latitude of the location to associate with this ad loader.
     * @param lng The longitude of the location to associate with this ad loader.
     */
    public abstract void updateLocation(Double lat, Double lng);

    /**
     * Returns a new native ad loader without a zone.
     */
    public static PwAdLoader<PwNativeAd> getNativeAdLoader() {
        // No zone is set here, so setZone must be called before loading or the requests carry no
        // zone.
        PwAdLoader<PwNativeAd> loader = new NativeAdLoader();
        return loader;
    }

    /**
     * Creates and returns a {@link PwNativeAd} instance for the given request.
     */
    protected PwNativeAd getNativeAd(Context context, PwAdRequest request) {
        // Subclasses build each native ad through this hook so that every ad shares the given
        // request's settings.
        return PwNativeAd.getInstance(context, request);
    }

    /**
     * Implement this in order to receive callbacks in response to usage of {@link PwAdLoader}.
     *
     * @param <T> The generic type that will be returned in the ads list. */
    public interface PwAdLoaderListener<T> {
        /**
         * Called when ads have been successfully received.
         *
         * @param adLoader The {@link PwAdLoader} which received this callback.
         * @param ads The list of {@link PwAdLoader T} objects that are ready to be used
         * in your app.
         */
        public void onSuccess(PwAdLoader adLoader, List<T> ads);

        /**
         * Called when ad error occurs.
         *
         * @param adLoader The {@link PwAdLoader} which received this callback.
         * @param errorMsg The error message for more details.
         */
        public void onFail(PwAdLoader adLoader, String errorMsg);
    }
}
