/*
 * Builds the query URL for an ad server request from a mutable set of request settings. A request
 * is made through one of the constructors or through getInstance, which wraps a PwAdRequest.
 * initDefaultParameters then adds device data (advertising id, carrier, language, JSON format),
 * and chained setters add the zone, size, type and so on. createURL, or toString, resolves the
 * base URL and appends the non-empty fields as encoded query parameters. After those it appends
 * the pre-built custom parameter string. Every public accessor locks on the instance, so the
 * fields can be set and the URL built from different threads.
 */
package com.dorvofen.advertising.internal.adview;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.dorvofen.advertising.PwAdRequest;
import com.dorvofen.advertising.PwAdvertisingModule;
import com.dorvofen.advertising.PwInterstitialAd;
import com.dorvofen.advertising.PwNativeAd;
import com.dorvofen.advertising.internal.AdRequestImpl;
import com.dorvofen.advertising.internal.DeviceCapabilities;
import com.dorvofen.advertising.internal.Utils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AdRequest {

    @Retention(RetentionPolicy.SOURCE)
    public @interface RequestType {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface Format {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface Orientation {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface VideoPlacementType {
    }

    /**
     * Values sent as the rtype parameter; appendParameters sends whatever string setRequestType
     * stored, whenever it is non-null.
     */
    public final static String REQUEST_TYPE_BANNER = "1";
    public final static String REQUEST_TYPE_INTERSTITIAL = "2";
    public final static String REQUEST_TYPE_LANDING_PAGE = "99";
    public final static String REQUEST_TYPE_NATIVE = "15";
    public final static String REQUEST_TYPE_VIDEO = "16";
    public final static String REQUEST_TYPE_REWARDED_VIDEO = "36";

    public static final String FORMAT_HTML = "html";
    public static final String FORMAT_JSON = "json";
    public static final String FORMAT_VAST = "vast";

    /**
     * Orientation codes for the o parameter; ORIENTATION_UNDEFINED is never sent, so it acts the
     * same as leaving the orientation unset.
     */
    public static final String ORIENTATION_PORTRAIT = "p";
    public static final String ORIENTATION_LANDSCAPE = "l";
    public static final String ORIENTATION_UNDEFINED = "x";

    private static final String TAG = "PW(" + AdRequest.class.getSimpleName() + ")";

    /**
     * Query parameter names used by appendParameters; the keys they map to are fixed by this
     * class, not by the caller.
     */
    private static final String PARAMETER_AD_ID = "adid";
    private static final String PARAMETER_ATE = "ate";
    private static final String PARAMETER_MODE = "mode";
    /**
     * Value sent as mode=test, only when bTestMode is true.
     */
    private static final String PARAMETER_VALUE_MODE = "test";
    private static final String PARAMETER_ZONE = "zone";
    private static final String PARAMETER_SDK = "sdk";
    private static final String PARAMETER_LATITUDE = "lat";
    private static final String PARAMETER_LONGITUDE = "long";
    private static final String PARAMETER_HEIGHT = "h";
    private static final String PARAMETER_WIDTH = "w";
    private static final String PARAMETER_USER_AGENT = "ua";
    private static final String PARAMETER_REQUEST_TYPE = "rtype";
    private static final String PARAMETER_KEYWORDS = "keywords";
    private static final String PARAMETER_VIDEO_TYPE = "videotype";
    private static final String PARAMETER_ORIENTATION = "o";
    private static final String PARAMETER_USER_ID = "user_id";
    private static final String PARAMETER_CARRIER_NAME = "carrier";
    private static final String PARAMETER_CARRIER_ID = "carrier_id";
    private static final String PARAMETER_LANGUAGES = "languages";
    private static final String PARAMETER_CREATIVE_ID = "cid";
    private static final String PARAMETER_FORMAT = "format";
    private static final String PARAMETER_LOG_MODE = "logmode";


    /**
     * Null or empty until set; toString then fills it from PwAdvertisingModule and keeps that
     * value for later calls.
     */
    private String adserverURL;
    private String mZone;
    private String mAdId;
    /**
     * Defaults to false, so the request sends ate=0 until initDefaultParameters finds a non-null
     * advertising id.
     */
    private boolean bAdTrackingEnabled;
    private String mFormat;
    private String mCarrier;
    private String mCarrierId;
    private String mLanguage;
    private String mUserAgent;
    private Double mLatitude;
    private Double mLongitude;
    /**
     * Zero, the default, or any negative value keeps the h and w parameters out of the URL.
     */
    private int mHeight;
    private int mWidth;
    private String mRequestType;
    private boolean bTestMode;
    private List<String> mKeywords;
    private String mVideoType;
    private String mOrientation;
    private String mCid;
    /**
     * Only stored and copied here; appendParameters does not add it to the URL.
     */
    private HashMap<String, String> mCustomData;
    private String mUserId;
    private boolean bLogMode;

    private AdLog adLog;

    /**
     * A query fragment that toString appends verbatim after "&", outside the Uri builder, so it
     * gets no further encoding there.
     */
    protected String mCustomParameters;

    /**
     * The argument must itself be an AdRequest, or the cast throws ClassCastException; because
     * init then receives the same object, only its custom parameters are rebuilt.
     */
    public static AdRequest getInstance(final PwAdRequest adRequest) {
        AdRequest instance = (AdRequest) adRequest;
        instance.init(adRequest);
        return instance;
    }

    protected void init(final PwAdRequest adRequest) {
        // When the source is a different object it must be an AdRequestImpl, and all of its fields
        // overwrite this request's fields.
        if (this != adRequest) {
            copyParameters((AdRequestImpl) adRequest);
        }
        Map<String, String> customParams = adRequest.getCustomParameters();
        if (customParams != null) {
            // Replaces any earlier custom fragment; a null map leaves the previous fragment in
            // place.
            mCustomParameters = Utils.appendUrlParams(customParams);
        }
    }

    /**
     * Creates ad request instance.
     */
    public AdRequest(AdLog AdLog) {
        // Leaves the zone and every other field unset, so the URL gets only the ate, sdk and
        // base-URL values until setters run.
        adLog = AdLog;
    }

    /**
     * @param zone zone id.
     */
    public AdRequest(final String zone) {
        // A null zone is ignored by setZone, so the field stays null.
        this.setZone(zone);
        this.adLog = new AdLog(this);
    }

    public AdRequest(final PwInterstitialAd interAd) {
        // Test mode is only ever switched on here, never off; the ad's keyword list reference is
        // stored directly rather than copied through setKeywords.
        this.setZone(interAd.getZone());
        if (interAd.isTestMode())
            this.bTestMode = true;
        this.mKeywords = interAd.getKeywords();
        this.adLog = new AdLog(this);
    }

    public AdRequest(final PwNativeAd nativeAd) {
        this.setZone(nativeAd.getZone());
        if (nativeAd.isTestMode())
            this.bTestMode = true;
        this.mKeywords = nativeAd.getKeywords();
        this.adLog = new AdLog(this);
    }

    /**
     * Initializes default values.
     *
     * @param context The application context.
     */
    public void initDefaultParameters(Context context) {
        // Fetches the advertising info from the device first; the overload below accepts a null
        // result.
        initDefaultParameters(context, DeviceCapabilities.getAdvertiserInfo(context));
    }

    @SuppressWarnings("Duplicates")
    public void initDefaultParameters(Context context, DeviceCapabilities.AdvertisingInfo advertisingInfo) {
        String carrier = Utils.getCarrierName(context);
        String carrierId = Utils.getCarrierId(context);

        String adId = null;

        // Without advertising info, or with a null id, mAdId and bAdTrackingEnabled keep their
        // earlier values.
        if (advertisingInfo != null) {
            // Setup Advertising ID and ATE flag:
            adId = advertisingInfo.getId();
            boolean limitAdTrackingEnabled = advertisingInfo.isLimitAdTrackingEnabled();
            if (adId != null) {
                mAdId = adId;
                // The ATE flag is the inverse of the limit-ad-tracking setting.
                bAdTrackingEnabled = !limitAdTrackingEnabled;
            }
        }
        // Always resets the format to JSON, so any setFormat call must come after this method to
        // take effect.
        mFormat = FORMAT_JSON;
        mCarrier = carrier;
        mCarrierId = carrierId;
        // Two-letter code of the default locale, for example "en", sent as the languages
        // parameter.
        mLanguage = Locale.getDefault().getLanguage();
    }

    public String getFormat() {
        return mFormat;
    }

    public AdRequest setFormat(@Format String format) {
        mFormat = format;
        return this;
    }

    /**
     * @return the adserverURL
     */
    public synchronized String getAdserverURL() {
        return adserverURL;
    }

    /**
     * @param adserverURL the adserverURL to set
     */
    public synchronized void setAdserverURL(String adserverURL) {
        // Null or empty values are ignored, so a URL once set can't be cleared through this
        // setter.
        if (adserverURL != null && adserverURL.length() > 0) {
            this.adserverURL = adserverURL;
        }
    }

    /**
     * @param userAgent user agent.
     */
    public synchronized AdRequest setUa(final String userAgent) {
        // Null is ignored; an empty string is stored but appendParameters leaves it out.
        if (userAgent != null) {
            this.mUserAgent = userAgent;
        }
        return this;
    }

    /**
     * @param zone zone id.
     */
    public final synchronized AdRequest setZone(final String zone) {
        // Final so that the constructors that call it always run this version; a null zone keeps
        // the previous one.
        if (zone != null) {
            this.mZone = zone;
        }
        return this;
    }

    /**
     * @param latitude latitude value.
     */
    public synchronized AdRequest setLatitude(final Double latitude) {
        // Null clears the value, and appendParameters then leaves lat out of the URL.
        mLatitude = latitude;
        return this;
    }

    /**
     * @param longitude longitude value.
     */
    public synchronized AdRequest setLongitude(final Double longitude) {
        mLongitude = longitude;
        return this;
    }

    /**
     * @param height the height to set
     */
    public synchronized AdRequest setHeight(int height) {
        mHeight = height;
        return this;
    }

    /**
     * @return height value.
     */
    public synchronized int getHeight() {
        return mHeight;
    }

    /**
     * @param width the width to set
     */
    public synchronized AdRequest setWidth(int width) {
        mWidth = width;
        return this;
    }

    /**
     * @return width value.
     */
    public synchronized Integer getWidth() {
        // The int field is autoboxed, so this never returns null.
        return mWidth;
    }

    /**
     * @return user agent string.
     */
    public synchronized String getUa() {
        return mUserAgent;
    }

    /**
     * @return zone id.
     */
    public synchronized String getZone() {
        return mZone;
    }

    /**
     * @return latitude value.
     */
    public synchronized Double getLatitude() {
        return mLatitude;
    }

    /**
     * @return longitude value.
     */
    public synchronized Double getLongitude() {
        return mLongitude;
    }

    /**
     * @param requestType request type.
     */
    public synchronized AdRequest setRequestType(final @RequestType String requestType) {
        mRequestType = requestType;
        return this;
    }


    /**
     * @return request type.
     */
    public synchronized @RequestType String getRequestType() {
        return mRequestType;
    }

    /**
     * @return whether test mode is on.
     */
    public synchronized boolean isTestMode() {
        return bTestMode;
    }


    /**
     * @param testMode whether test mode is on.
     */
    public synchronized AdRequest setTestMode(final boolean testMode) {
        bTestMode = testMode;
        return this;
    }

    public synchronized List<String> getKeywords() {
        return mKeywords; // &keywords=value1,value2,value3
    }

    public synchronized AdRequest setKeywords(final List<String> keywords) {
        // The list is reused and cleared rather than replaced, so any other request that shares it
        // through copyParameters sees the new contents; a null argument leaves an empty list.
        if (mKeywords == null) {
            mKeywords = new ArrayList<>();
        } else {
            mKeywords.clear();
        }
        if (keywords != null) {
            mKeywords.addAll(keywords);
        }
        return this;
    }

    /**
     * @return video placement type.
     */
    public synchronized @VideoPlacementType String getVideoPlacementType() {
        return mVideoType;
    }


    /**
     * @param type video placement type.
     */
    public synchronized AdRequest setVideoPlacementType(final @VideoPlacementType String type) {
        mVideoType = type;
        return this;
    }

    public synchronized @Orientation String getOrientation() {
        return mOrientation;
    }

    public synchronized AdRequest setOrientation(final @Orientation String orientation) {
        mOrientation = orientation;
        return this;
    }

    public synchronized String getCreativeId() {
        return mCid;
    }

    public synchronized void setCreativeId(final String cid) {
        mCid = cid;
    }

    public synchronized boolean isLogMode() {
        return bLogMode;
    }

    public synchronized void setLogMode(boolean logMode) {
        bLogMode = logMode;
    }

    /**
     * Stored by reference, so later changes to the caller's map show up here.
     */
    public synchronized void setCustomData(final HashMap<String, String> keywordsHashMap) {
        mCustomData = keywordsHashMap;
    }

    public synchronized HashMap<String, String> getCustomData() {
        return mCustomData;
    }

    public synchronized void setUserId(final String userId) {
        mUserId = userId;
    }

    public synchronized String getUserId() {
        return mUserId;
    }

    /**
     * A null source is ignored; the source's fields are read without taking its lock, except the
     * last two, which go through its synchronized getters.
     */
    public synchronized void copyParameters(final AdRequest adRequest) {
        if (adRequest == null) {
            return;
        }
        adserverURL = adRequest.adserverURL;
        mAdId = adRequest.mAdId;
        bAdTrackingEnabled = adRequest.bAdTrackingEnabled;
        mFormat = adRequest.mFormat;
        mCarrier = adRequest.mCarrier;
        mCarrierId = adRequest.mCarrierId;
        mLanguage = adRequest.mLanguage;
        mUserAgent = adRequest.mUserAgent;
        mZone = adRequest.mZone;
        mLatitude = adRequest.mLatitude;
        mLongitude = adRequest.mLongitude;
        mHeight = adRequest.mHeight;
        mWidth = adRequest.mWidth;
        mRequestType = adRequest.mRequestType;
        bTestMode = adRequest.bTestMode;
        // The keyword list and custom-data map are shared with the source, not copied.
        mKeywords = adRequest.mKeywords;
        mVideoType = adRequest.mVideoType;
        mOrientation = adRequest.mOrientation;
        mCustomParameters = adRequest.mCustomParameters;
        mCid = adRequest.mCid;
        bLogMode = adRequest.bLogMode;
        mCustomData = adRequest.getCustomData();
        mUserId = adRequest.getUserId();
    }


    /**
     * get full URL for server.
     *
     * @return full URL for server.
     * @throws IllegalStateException throws if URL can not be made.
     */
    public synchronized String createURL() throws IllegalStateException {
        // Builds the same string as toString, including the side effect of storing the base URL.
        return toString();
    }

    /**
     * Generates string that are required for the ad request.
     */
    @Override
    public synchronized String toString() {
        // The module base URL is used unless a URL was set through setAdserverURL or
        // copyParameters.
        if (TextUtils.isEmpty(adserverURL)) {
            // The base URL is fetched only once per request, because it is stored back into
            // adserverURL.
            adserverURL = PwAdvertisingModule.getInstance().getBaseUrl();
        }

        // appendQueryParameter encodes each value, so keywords or a user agent with spaces or
        // commas stay valid in the query.
        final Uri.Builder uriBuilder = Uri.parse(adserverURL).buildUpon();

        appendParameters(uriBuilder);
        String urlString = uriBuilder.build().toString();
        // The custom fragment is joined after the built URL, so its keys come after, and may
        // repeat, the standard parameters.
        if (!TextUtils.isEmpty(mCustomParameters)) {
            urlString += "&" + mCustomParameters;
        }
        return urlString;
    }

    /**
     * Appends request parameters.
     *
     * @param uriBuilder builder of api endpoints.
     */
    private void appendParameters(final Uri.Builder uriBuilder) {

        // The zone is appended even when null, unlike the optional parameters below it.
        uriBuilder.appendQueryParameter(PARAMETER_ZONE, mZone);

        if (!TextUtils.isEmpty(mAdId)) {
            uriBuilder.appendQueryParameter(PARAMETER_AD_ID, mAdId);
        }

        // Always sent; for example a device with ad tracking limited gives ate=0, and a device
        // with it allowed gives ate=1.
        uriBuilder.appendQueryParameter(PARAMETER_ATE, bAdTrackingEnabled ? "1" : "0");

        if (!TextUtils.isEmpty(mFormat)) {
            uriBuilder.appendQueryParameter(PARAMETER_FORMAT, mFormat);
        }

        // A fixed SDK identifier sent with every request.
        uriBuilder.appendQueryParameter(PARAMETER_SDK, "android-v2.4.3");

        if (!TextUtils.isEmpty(mCarrier)) {
            uriBuilder.appendQueryParameter(PARAMETER_CARRIER_NAME, mCarrier);
        }

        if (!TextUtils.isEmpty(mCarrierId)) {
            uriBuilder.appendQueryParameter(PARAMETER_CARRIER_ID, mCarrierId);
        }

        if (!TextUtils.isEmpty(mLanguage)) {
            uriBuilder.appendQueryParameter(PARAMETER_LANGUAGES, mLanguage);
        }

        if (!TextUtils.isEmpty(mUserAgent)) {
            uriBuilder.appendQueryParameter(PARAMETER_USER_AGENT, mUserAgent);
        }

        if (mLatitude != null) {
            uriBuilder.appendQueryParameter(PARAMETER_LATITUDE, mLatitude.toString());
        }

        if (mLongitude != null) {
            uriBuilder.appendQueryParameter(PARAMETER_LONGITUDE, mLongitude.toString());
        }

        // Example: height 50 and width 320 give h=50&w=320, while a width of 0 drops w entirely.
        if (mHeight > 0) {
            uriBuilder.appendQueryParameter(PARAMETER_HEIGHT, String.valueOf(mHeight));
        }

        if (mWidth > 0) {
            uriBuilder.appendQueryParameter(PARAMETER_WIDTH, String.valueOf(mWidth));
        }

        if (mRequestType != null) {
            uriBuilder.appendQueryParameter(PARAMETER_REQUEST_TYPE, mRequestType);
        }

        if (bTestMode) {
            uriBuilder.appendQueryParameter(PARAMETER_MODE, PARAMETER_VALUE_MODE);
        }

        // Keywords ["sports", "news"] become keywords=sports,news (the comma encoded by the
        // builder); an empty list adds nothing.
        if (mKeywords != null && !mKeywords.isEmpty()) {
            uriBuilder.appendQueryParameter(PARAMETER_KEYWORDS,
                    TextUtils.join(",", mKeywords.toArray(new String[mKeywords.size()])));
        }

        if (mVideoType != null) {
            uriBuilder.appendQueryParameter(PARAMETER_VIDEO_TYPE, mVideoType);
        }

        // Sent only for a real orientation; "p" or "l" is appended, while "x" or empty is skipped.
        if (!TextUtils.isEmpty(mOrientation) && !ORIENTATION_UNDEFINED.equals(mOrientation)) {
            uriBuilder.appendQueryParameter(PARAMETER_ORIENTATION, mOrientation);
        }

        // An empty user id is skipped, the same as null.
        if (mUserId != null && !mUserId.isEmpty()) {
            uriBuilder.appendQueryParameter(PARAMETER_USER_ID, mUserId);
        }

        if (!TextUtils.isEmpty(mCid)) {
            uriBuilder.appendQueryParameter(PARAMETER_CREATIVE_ID, mCid);
        }

        // Log mode adds logmode=1; when it is off the parameter is left out rather than sent as 0.
        if (bLogMode) {
            uriBuilder.appendQueryParameter(PARAMETER_LOG_MODE, "1");
        }
    }
}
