/*
 * Rewrites the Cache-Control header on each response passing through an okhttp interceptor chain,
 * using fixed max-age, only-if-cached and max-stale values. intercept does four steps in order: it
 * forwards the request, copies the returned response into a builder, replaces the header and
 * builds a new response. Each okhttp call goes through a static wrapper. The wrapper returns null
 * when SafeDK reports okhttp3 disabled, and otherwise times the call with StartTimeStats under the
 * call's signature string.
 */
package com.dorvofen.core.internal;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class RewriteCacheControlInterceptor implements Interceptor {

    /**
     * Seconds written as max-age; set only in the constructor.
     */
    private long age;

    /**
     * Seconds written as max-stale, the staleness beyond max-age that the header allows.
     */
    private long stale;

    public RewriteCacheControlInterceptor(long age, long stale) {
        this.age = age;
        this.stale = stale;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // The request is read from the chain and sent on; the response this yields is the one
        // rewritten below.
        Response originalResponse = safedk_Interceptor$Chain_proceed(chain,
                safedk_Interceptor$Chain_request(chain));
        // header replaces any existing Cache-Control value rather than adding a second one; for
        // age 60 and stale 86400 the value is "max-age=60, only-if-cached, max-stale=86400".
        return safedk_Response$Builder_build(
                safedk_Response$Builder_header(
                        safedk_Response_newBuilder(originalResponse),
                        "Cache-Control",
                        String.format("max-age=%d, only-if-cached, max-stale=%d",
                                age, stale)));
    }

    // The wrappers below route okhttp calls through SafeDK, which logs and times them
    // and returns null when the okhttp3 SDK is disabled.
    public static Response safedk_Interceptor$Chain_proceed(Chain chain,
            Request request) {
        // Only this wrapper has a catch, because proceed does the network work and may throw
        // IOException; the catch hands the Throwable back unchanged.
        try {
            Logger.d("OkHttp|SafeDK: Call> Lokhttp3/Interceptor$Chain;->proceed(Lokhttp3/Request;)Lokhttp3/Response;");
            // When disabled, the request is not sent and null is returned.
            if (!DexBridge.isSDKEnabled("okhttp3")) {
                return null;
            }
            StartTimeStats instance = StartTimeStats.getInstance();
            instance.startMeasure("okhttp3",
                    "Lokhttp3/Interceptor$Chain;->proceed(Lokhttp3/Request;)Lokhttp3/Response;");
            // The measure stops only after proceed returns, so it covers the rest of the chain.
            Response response = chain.proceed(request);
            instance.stopMeasure("Lokhttp3/Interceptor$Chain;->proceed(Lokhttp3/Request;)Lokhttp3/Response;");
            return response;
        } catch (Throwable throwable) {
            // Written as a throw so the compiler treats the catch branch as ending; rethrow itself
            // never returns.
            throw rethrow(throwable);
        }
    }

    public static Request safedk_Interceptor$Chain_request(Chain chain) {
        Logger.d("OkHttp|SafeDK: Call> Lokhttp3/Interceptor$Chain;->request()Lokhttp3/Request;");
        if (!DexBridge.isSDKEnabled("okhttp3")) {
            return null;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("okhttp3", "Lokhttp3/Interceptor$Chain;->request()Lokhttp3/Request;");
        Request request = chain.request();
        instance.stopMeasure("Lokhttp3/Interceptor$Chain;->request()Lokhttp3/Request;");
        return request;
    }

    public static Response safedk_Response$Builder_build(Response.Builder builder) {
        Logger.d("OkHttp|SafeDK: Call> Lokhttp3/Response$Builder;->build()Lokhttp3/Response;");
        if (!DexBridge.isSDKEnabled("okhttp3")) {
            return null;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("okhttp3", "Lokhttp3/Response$Builder;->build()Lokhttp3/Response;");
        Response response = builder.build();
        instance.stopMeasure("Lokhttp3/Response$Builder;->build()Lokhttp3/Response;");
        return response;
    }

    public static Response.Builder safedk_Response$Builder_header(Response.Builder builder,
            String name, String value) {
        Logger.d("OkHttp|SafeDK: Call> Lokhttp3/Response$Builder;->header(Ljava/lang/String;Ljava/lang/String;)Lokhttp3/Response$Builder;");
        if (!DexBridge.isSDKEnabled("okhttp3")) {
            return null;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("okhttp3",
                "Lokhttp3/Response$Builder;->header(Ljava/lang/String;Ljava/lang/String;)Lokhttp3/Response$Builder;");
        Response.Builder result = builder.header(name, value);
        instance.stopMeasure("Lokhttp3/Response$Builder;->header(Ljava/lang/String;Ljava/lang/String;)Lokhttp3/Response$Builder;");
        return result;
    }

    public static Response.Builder safedk_Response_newBuilder(Response response) {
        Logger.d("OkHttp|SafeDK: Call> Lokhttp3/Response;->newBuilder()Lokhttp3/Response$Builder;");
        if (!DexBridge.isSDKEnabled("okhttp3")) {
            return null;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("okhttp3", "Lokhttp3/Response;->newBuilder()Lokhttp3/Response$Builder;");
        Response.Builder builder = response.newBuilder();
        instance.stopMeasure("Lokhttp3/Response;->newBuilder()Lokhttp3/Response$Builder;");
        return builder;
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original Throwable is thrown with its own
        // type. T is inferred as RuntimeException at the call site, so no throws clause is needed
        // there.
        throw (T) thrown;
    }
}
