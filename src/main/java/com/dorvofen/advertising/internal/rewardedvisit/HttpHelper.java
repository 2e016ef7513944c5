/*
 * Sends JSON POST requests to one endpoint over OkHttp. The constructor stores the endpoint and
 * builds a client with an XAuthInterceptor into the static httpClient, which all instances share,
 * so the client built most recently serves every later post. doPost builds a request with a JSON
 * Content-Type header and body, then hands the call to FirebasePerfOkHttpClient.enqueue, so it
 * returns at once and the callback runs later. Every OkHttp step goes through a static wrapper
 * that logs the call, returns null when DexBridge reports the okhttp3 SDK disabled, and otherwise
 * times the call with StartTimeStats.
 */
package com.dorvofen.advertising.internal.rewardedvisit;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.dorvofen.core.internal.XAuthInterceptor;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

final class HttpHelper {

    /**
     * The URL that every doPost on this instance posts to; it is fixed at construction.
     */
    private String endpoint;
    /**
     * Static, so one client serves all instances; each constructor replaces it with a fresh
     * client, and doPost uses whichever was built last.
     */
    private static OkHttpClient httpClient = null;
    private static final String TAG = "HttpHelper";

    private static final String CONTENT_TYPE = "Content-Type";
    private static final String CONTENT_TYPE_JSON = "application/json";

    /**
     * Built once when the class loads. The type also carries charset=utf-8, which OkHttp uses to
     * encode the JSON body. If okhttp3 is disabled at that moment, the wrapper leaves this null.
     */
    private static final MediaType MEDIA_TYPE_JSON =
            safedk_MediaType_parse(CONTENT_TYPE_JSON + "; charset=utf-8");

    HttpHelper(String endpoint) {
        this.endpoint = endpoint;
        // The nested wrapper calls run innermost first: a new builder, then the XAuthInterceptor
        // added to it, then build. As a result the interceptor takes part in every call made with
        // this client.
        httpClient = safedk_OkHttpClient$Builder_build(
                safedk_OkHttpClient$Builder_addInterceptor(
                        safedk_OkHttpClient$Builder_init(),
                        new XAuthInterceptor()));
    }

    /**
     * Posts payload as the JSON body and returns without waiting; the outcome, a response or an
     * IOException, reaches responseCallback later.
     */
    void doPost(String payload, Callback responseCallback) {
        RequestBody body = safedk_RequestBody_create(MEDIA_TYPE_JSON, payload);

        // Evaluated innermost first: a new builder, the URL set to endpoint, the Content-Type
        // header added, the POST body attached, and then the request built.
        Request request = safedk_Request$Builder_build(
                safedk_Request$Builder_post(
                        safedk_Request$Builder_addHeader(
                                safedk_Request$Builder_url(
                                        safedk_Request$Builder_init(),
                                        endpoint),
                                CONTENT_TYPE, CONTENT_TYPE_JSON),
                        body));
        // Enqueueing through FirebasePerfOkHttpClient instead of calling Call.enqueue directly
        // lets Firebase Performance record the request while OkHttp runs it on its own dispatcher
        // threads.
        FirebasePerfOkHttpClient.enqueue(
                safedk_OkHttpClient_newCall(httpClient, request),
                responseCallback);
    }

    /**
     * Parses a media-type string. Like every wrapper here, it logs the call first, so the log line
     * appears even when the okhttp3 check then makes it return null.
     */
    public static MediaType safedk_MediaType_parse(String value) {
        Logger.d("OkHttp|SafeDK: Call> Lokhttp3/MediaType;->parse(Ljava/lang/String;)Lokhttp3/MediaType;");
        if (!DexBridge.isSDKEnabled("okhttp3")) {
            return null;
        }
        // StartTimeStats brackets only the library call, so the measured time leaves out the log
        // and the enabled check.
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("okhttp3", "Lokhttp3/MediaType;->parse(Ljava/lang/String;)Lokhttp3/MediaType;");
        MediaType type = MediaType.parse(value);
        instance.stopMeasure("Lokhttp3/MediaType;->parse(Ljava/lang/String;)Lokhttp3/MediaType;");
        return type;
    }

    /**
     * Adds the interceptor to builder and returns the builder OkHttp hands back, or null when
     * okhttp3 is disabled.
     */
    public static OkHttpClient.Builder safedk_OkHttpClient$Builder_addInterceptor(OkHttpClient.Builder builder,
            Interceptor interceptor) {
        Logger.d("OkHttp|SafeDK: Call> Lokhttp3/OkHttpClient$Builder;->addInterceptor(Lokhttp3/Interceptor;)Lokhttp3/OkHttpClient$Builder;");
        if (!DexBridge.isSDKEnabled("okhttp3")) {
            return null;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("okhttp3",
                "Lokhttp3/OkHttpClient$Builder;->addInterceptor(Lokhttp3/Interceptor;)Lokhttp3/OkHttpClient$Builder;");
        OkHttpClient.Builder result = builder.addInterceptor(interceptor);
        instance.stopMeasure("Lokhttp3/OkHttpClient$Builder;->addInterceptor(Lokhttp3/Interceptor;)Lokhttp3/OkHttpClient$Builder;");
        return result;
    }

    /**
     * Builds the client from builder; returns null when okhttp3 is disabled.
     */
    public static OkHttpClient safedk_OkHttpClient$Builder_build(OkHttpClient.Builder builder) {
        Logger.d("OkHttp|SafeDK: Call> Lokhttp3/OkHttpClient$Builder;->build()Lokhttp3/OkHttpClient;");
        if (!DexBridge.isSDKEnabled("okhttp3")) {
            return null;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("okhttp3", "Lokhttp3/OkHttpClient$Builder;->build()Lokhttp3/OkHttpClient;");
        OkHttpClient client = builder.build();
        instance.stopMeasure("Lokhttp3/OkHttpClient$Builder;->build()Lokhttp3/OkHttpClient;");
        return client;
    }

    /**
     * Creates an empty OkHttpClient.Builder, which starts the chain in the constructor.
     */
    public static OkHttpClient.Builder safedk_OkHttpClient$Builder_init() {
        Logger.d("OkHttp|SafeDK: Call> Lokhttp3/OkHttpClient$Builder;-><init>()V");
        if (!DexBridge.isSDKEnabled("okhttp3")) {
            return null;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("okhttp3", "Lokhttp3/OkHttpClient$Builder;-><init>()V");
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        instance.stopMeasure("Lokhttp3/OkHttpClient$Builder;-><init>()V");
        return builder;
    }

    /**
     * Wraps client.newCall(request); the returned Call does nothing until doPost enqueues it.
     */
    public static Call safedk_OkHttpClient_newCall(OkHttpClient client, Request request) {
        Logger.d("OkHttp|SafeDK: Call> Lokhttp3/OkHttpClient;->newCall(Lokhttp3/Request;)Lokhttp3/Call;");
        if (!DexBridge.isSDKEnabled("okhttp3")) {
            return null;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("okhttp3", "Lokhttp3/OkHttpClient;->newCall(Lokhttp3/Request;)Lokhttp3/Call;");
        Call call = client.newCall(request);
        instance.stopMeasure("Lokhttp3/OkHttpClient;->newCall(Lokhttp3/Request;)Lokhttp3/Call;");
        return call;
    }

    /**
     * Adds a header and keeps any earlier values of the same name, which is how addHeader differs
     * from header.
     */
    public static Request.Builder safedk_Request$Builder_addHeader(Request.Builder builder,
            String name, String value) {
        Logger.d("OkHttp|SafeDK: Call> Lokhttp3/Request$Builder;->addHeader(Ljava/lang/String;Ljava/lang/String;)Lokhttp3/Request$Builder;");
        if (!DexBridge.isSDKEnabled("okhttp3")) {
            return null;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("okhttp3",
                "Lokhttp3/Request$Builder;->addHeader(Ljava/lang/String;Ljava/lang/String;)Lokhttp3/Request$Builder;");
        Request.Builder result = builder.addHeader(name, value);
        instance.stopMeasure("Lokhttp3/Request$Builder;->addHeader(Ljava/lang/String;Ljava/lang/String;)Lokhttp3/Request$Builder;");
        return result;
    }

    /**
     * Turns the finished builder into an immutable Request.
     */
    public static Request safedk_Request$Builder_build(Request.Builder builder) {
        Logger.d("OkHttp|SafeDK: Call> Lokhttp3/Request$Builder;->build()Lokhttp3/Request;");
        if (!DexBridge.isSDKEnabled("okhttp3")) {
            return null;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("okhttp3", "Lokhttp3/Request$Builder;->build()Lokhttp3/Request;");
        Request request = builder.build();
        instance.stopMeasure("Lokhttp3/Request$Builder;->build()Lokhttp3/Request;");
        return request;
    }

    /**
     * Creates an empty Request.Builder, whose method stays GET until post is applied.
     */
    public static Request.Builder safedk_Request$Builder_init() {
        Logger.d("OkHttp|SafeDK: Call> Lokhttp3/Request$Builder;-><init>()V");
        if (!DexBridge.isSDKEnabled("okhttp3")) {
            return null;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("okhttp3", "Lokhttp3/Request$Builder;-><init>()V");
        Request.Builder builder = new Request.Builder();
        instance.stopMeasure("Lokhttp3/Request$Builder;-><init>()V");
        return builder;
    }

    /**
     * Sets the method to POST with the given body.
     */
    public static Request.Builder safedk_Request$Builder_post(Request.Builder builder,
            RequestBody body) {
        Logger.d("OkHttp|SafeDK: Call> Lokhttp3/Request$Builder;->post(Lokhttp3/RequestBody;)Lokhttp3/Request$Builder;");
        if (!DexBridge.isSDKEnabled("okhttp3")) {
            return null;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("okhttp3",
                "Lokhttp3/Request$Builder;->post(Lokhttp3/RequestBody;)Lokhttp3/Request$Builder;");
        Request.Builder result = builder.post(body);
        instance.stopMeasure("Lokhttp3/Request$Builder;->post(Lokhttp3/RequestBody;)Lokhttp3/Request$Builder;");
        return result;
    }

    /**
     * Sets the target URL from a string; OkHttp throws IllegalArgumentException for text that is
     * not an http or https URL.
     */
    public static Request.Builder safedk_Request$Builder_url(Request.Builder builder,
            String url) {
        Logger.d("OkHttp|SafeDK: Call> Lokhttp3/Request$Builder;->url(Ljava/lang/String;)Lokhttp3/Request$Builder;");
        if (!DexBridge.isSDKEnabled("okhttp3")) {
            return null;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("okhttp3", "Lokhttp3/Request$Builder;->url(Ljava/lang/String;)Lokhttp3/Request$Builder;");
        Request.Builder result = builder.url(url);
        instance.stopMeasure("Lokhttp3/Request$Builder;->url(Ljava/lang/String;)Lokhttp3/Request$Builder;");
        return result;
    }

    /**
     * Wraps the body text with mediaType; OkHttp encodes the string with the charset named in that
     * type.
     */
    public static RequestBody safedk_RequestBody_create(MediaType mediaType, String content) {
        Logger.d("OkHttp|SafeDK: Call> Lokhttp3/RequestBody;->create(Lokhttp3/MediaType;Ljava/lang/String;)Lokhttp3/RequestBody;");
        if (!DexBridge.isSDKEnabled("okhttp3")) {
            return null;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("okhttp3",
                "Lokhttp3/RequestBody;->create(Lokhttp3/MediaType;Ljava/lang/String;)Lokhttp3/RequestBody;");
        RequestBody body = RequestBody.create(mediaType, content);
        instance.stopMeasure("Lokhttp3/RequestBody;->create(Lokhttp3/MediaType;Ljava/lang/String;)Lokhttp3/RequestBody;");
        return body;
    }
}
