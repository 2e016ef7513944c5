/*
 * Closes the okio source behind an OkHttp response unless the request wants the raw OkHttp
 * response. Each okhttp3 or okio call goes through a wrapper that logs it and times it with
 * StartTimeStats. The wrapper skips the call when DexBridge reports that SDK disabled. close
 * chains getBody, then getSource, then closeSource. A null from either getter, including the null
 * returned while okhttp3 is disabled, stops the chain before anything is closed.
 */
package com.androidnetworking.utils;

import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.ResponseType;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.BufferedSource;

public final class SourceCloseUtil {

    private SourceCloseUtil() {

    }

    /**
     * OK_HTTP_RESPONSE requests are skipped, so their body stays open.
     */
    public static void close(Response response, ANRequest request) {
        // getBody and getSource run here and again on the next lines, so each of those calls is
        // logged and timed separately. The null checks also cover the disabled-SDK case, where the
        // getters return null.
        if (request.getResponseAs() != ResponseType.OK_HTTP_RESPONSE
                && response != null && getBody(response) != null &&
                getSource(getBody(response)) != null) {
            // Exceptions from closing, including those rethrown by closeSource, are discarded
            // here, but Errors still propagate.
            try {
                closeSource(getSource(getBody(response)));
            } catch (Exception e) {
            }
        }
    }

    // Measured call; does nothing while the okio SDK is disabled.
    public static void closeSource(BufferedSource source) {
        try {
            Logger.d("Okio|SafeDK: Call> Lokio/BufferedSource;->close()V");
            if (!DexBridge.isSDKEnabled("okio")) {
                return;
            }
            StartTimeStats instance = StartTimeStats.getInstance();
            instance.startMeasure("okio", "Lokio/BufferedSource;->close()V");
            source.close();
            instance.stopMeasure("Lokio/BufferedSource;->close()V");
        } catch (Throwable throwable) {
            // rethrow has a RuntimeException return type only so that this line can use throw; the
            // call itself throws the original throwable unchanged.
            throw rethrow(throwable);
        }
    }

    // Measured call; returns null while the okhttp3 SDK is disabled.
    public static BufferedSource getSource(ResponseBody body) {
        Logger.d("OkHttp|SafeDK: Call> Lokhttp3/ResponseBody;->source()Lokio/BufferedSource;");
        if (!DexBridge.isSDKEnabled("okhttp3")) {
            return null;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("okhttp3", "Lokhttp3/ResponseBody;->source()Lokio/BufferedSource;");
        BufferedSource source = body.source();
        instance.stopMeasure("Lokhttp3/ResponseBody;->source()Lokio/BufferedSource;");
        return source;
    }

    // Measured call; returns null while the okhttp3 SDK is disabled.
    public static ResponseBody getBody(Response response) {
        Logger.d("OkHttp|SafeDK: Call> Lokhttp3/Response;->body()Lokhttp3/ResponseBody;");
        if (!DexBridge.isSDKEnabled("okhttp3")) {
            return null;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("okhttp3", "Lokhttp3/Response;->body()Lokhttp3/ResponseBody;");
        ResponseBody body = response.body();
        instance.stopMeasure("Lokhttp3/Response;->body()Lokhttp3/ResponseBody;");
        return body;
    }

    // Rethrows any throwable, checked or not, without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable escapes with its own type,
        // even a checked one.
        throw (T) thrown;
    }
}
