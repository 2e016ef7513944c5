/*
 * An OkHttp interceptor that gzip-compresses outgoing request bodies and sends them with a known
 * length. intercept passes through unchanged any request without a body, or one that already has a
 * Content-Encoding header. Otherwise it copies the request with Content-Encoding set to gzip and a
 * body built in two steps. First, gzip wraps the body in a GzipRequestBody. Then
 * forceContentLength writes that wrapper into a fresh Buffer at once, so compression happens
 * inside intercept, and the filled buffer becomes a ForceContentLengthBody whose length is the
 * buffer size. Every OkHttp and okio call goes through a static wrapper that logs and times it and
 * returns a placeholder result when DexBridge reports the SDK disabled.
 */
package com.androidnetworking.interceptors;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;
import okio.BufferedSink;

/**
 *
 * Custom Interceptor for GZIP
 *
 */
public class GzipRequestInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        // This is the request as handed to this interceptor by the chain, possibly already changed
        // by earlier interceptors.
        Request originalRequest = safedk_Interceptor$Chain_request(chain);
        // With no body there is nothing to compress. A request that already declares
        // Content-Encoding is sent as is, so its body is not encoded a second time.
        if (safedk_Request_body(originalRequest) == null || safedk_Request_header(originalRequest, "Content-Encoding") != null) {
            return safedk_Interceptor$Chain_proceed(chain, originalRequest);
        }

        // Read from the inside out: newBuilder copies the original, header sets Content-Encoding
        // to gzip, and method re-attaches the original method with the new body. Arguments are
        // evaluated left to right, so the builder and header are prepared before
        // forceContentLength compresses the body, and build runs only after compression finishes.
        Request compressedRequest = safedk_Request$Builder_build(safedk_Request$Builder_method(safedk_Request$Builder_header(safedk_Request_newBuilder(originalRequest), "Content-Encoding", "gzip"), safedk_Request_method(originalRequest),
                forceContentLength(gzip(safedk_Request_body(originalRequest)))));
        // From here on, the compressed request replaces the original for the rest of the chain.
        return safedk_Interceptor$Chain_proceed(chain, compressedRequest);
    }

    /**
     * Drains requestBody, here a GzipRequestBody, into memory right away so the compressed byte
     * count is known before sending. For example, a 2,000-byte body that compresses to 400 bytes
     * leaves 400 bytes in the buffer, and the returned body reports 400 instead of -1. The whole
     * compressed body is therefore held in memory.
     */
    private RequestBody forceContentLength(final RequestBody requestBody) throws IOException {
        final Buffer buffer = safedk_Buffer_init();
        // This is where compression actually happens, so an IOException from the original body
        // surfaces here, inside intercept, before proceed is called.
        safedk_RequestBody_writeTo(requestBody, buffer);
        return safedk_GzipRequestInterceptor$1_init(this, requestBody, buffer);
    }

    /**
     * This only wraps the body; nothing is read or compressed until the wrapper's writeTo is
     * called.
     */
    private RequestBody gzip(final RequestBody body) {
        return safedk_GzipRequestInterceptor$2_init(this, body);
    }

    /**
     * A new, empty buffer is created for each compressed request, so two requests never write into
     * the same storage.
     */
    public static Buffer safedk_Buffer_init() {
        Logger.d("Okio|SafeDK: Call> Lokio/Buffer;-><init>()V");
        if (DexBridge.isSDKEnabled("okio")) {
            StartTimeStats.getInstance().startMeasure("okio", "Lokio/Buffer;-><init>()V");
            Buffer buffer = new Buffer();
            StartTimeStats.getInstance().stopMeasure("Lokio/Buffer;-><init>()V");
            return buffer;
        }
        return null;
    }

    /**
     * Builds the fixed-length body around the filled buffer, keeping requestBody for its content
     * type. It returns null if okhttp3 is reported disabled.
     */
    public static ForceContentLengthBody safedk_GzipRequestInterceptor$1_init(GzipRequestInterceptor gzipRequestInterceptor, RequestBody requestBody, Buffer buffer) {
        Logger.d("OkHttp|SafeDK: Call> Lcom/androidnetworking/interceptors/GzipRequestInterceptor$1;-><init>(Lcom/androidnetworking/interceptors/GzipRequestInterceptor;Lokhttp3/RequestBody;Lokio/Buffer;)V");
        if (DexBridge.isSDKEnabled("okhttp3")) {
            StartTimeStats.getInstance().startMeasure(
				"okhttp3", "Lcom/androidnetworking/interceptors/GzipRequestInterceptor$1;-><init>(Lcom/androidnetworking/interceptors/GzipRequestInterceptor;Lokhttp3/RequestBody;Lokio/Buffer;)V");
            ForceContentLengthBody forceContentLengthBody = new ForceContentLengthBody(gzipRequestInterceptor, requestBody, buffer);
            StartTimeStats.getInstance().stopMeasure("Lcom/androidnetworking/interceptors/GzipRequestInterceptor$1;-><init>(Lcom/androidnetworking/interceptors/GzipRequestInterceptor;Lokhttp3/RequestBody;Lokio/Buffer;)V");
            return forceContentLengthBody;
        }
        return null;
    }

    /**
     * Creates the lazy gzip wrapper that forceContentLength then drains. It returns null if
     * okhttp3 is reported disabled.
     */
    public static GzipRequestBody safedk_GzipRequestInterceptor$2_init(GzipRequestInterceptor gzipRequestInterceptor, RequestBody requestBody) {
        Logger.d("OkHttp|SafeDK: Call> Lcom/androidnetworking/interceptors/GzipRequestInterceptor$2;-><init>(Lcom/androidnetworking/interceptors/GzipRequestInterceptor;Lokhttp3/RequestBody;)V");
        if (DexBridge.isSDKEnabled("okhttp3")) {
            StartTimeStats.getInstance().startMeasure(
				"okhttp3", "Lcom/androidnetworking/interceptors/GzipRequestInterceptor$2;-><init>(Lcom/androidnetworking/interceptors/GzipRequestInterceptor;Lokhttp3/RequestBody;)V");
            GzipRequestBody gzipRequestBody = new GzipRequestBody(gzipRequestInterceptor, requestBody);
            StartTimeStats.getInstance().stopMeasure("Lcom/androidnetworking/interceptors/GzipRequestInterceptor$2;-><init>(Lcom/androidnetworking/interceptors/GzipRequestInterceptor;Lokhttp3/RequestBody;)V");
            return gzipRequestBody;
        }
        return null;
    }

    /**
     * Hands the request to the next interceptor or to the network. Anything thrown there, such as
     * IOException, passes through rethrow unchanged.
     */
    public static Response safedk_Interceptor$Chain_proceed(Interceptor.Chain chain, Request request) {
        try {
            Logger.d("OkHttp|SafeDK: Call> Lokhttp3/Interceptor$Chain;->proceed(Lokhttp3/Request;)Lokhttp3/Response;");
            if (DexBridge.isSDKEnabled("okhttp3")) {
                StartTimeStats.getInstance().startMeasure("okhttp3", "Lokhttp3/Interceptor$Chain;->proceed(Lokhttp3/Request;)Lokhttp3/Response;");
                Response response = chain.proceed(request);
                StartTimeStats.getInstance().stopMeasure("Lokhttp3/Interceptor$Chain;->proceed(Lokhttp3/Request;)Lokhttp3/Response;");
                return response;
            }
            return null;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public static Request safedk_Interceptor$Chain_request(Interceptor.Chain chain) {
        Logger.d("OkHttp|SafeDK: Call> Lokhttp3/Interceptor$Chain;->request()Lokhttp3/Request;");
        if (DexBridge.isSDKEnabled("okhttp3")) {
            StartTimeStats.getInstance().startMeasure("okhttp3", "Lokhttp3/Interceptor$Chain;->request()Lokhttp3/Request;");
            Request request = chain.request();
            StartTimeStats.getInstance().stopMeasure("Lokhttp3/Interceptor$Chain;->request()Lokhttp3/Request;");
            return request;
        }
        return null;
    }

    public static Request safedk_Request$Builder_build(Request.Builder builder) {
        Logger.d("OkHttp|SafeDK: Call> Lokhttp3/Request$Builder;->build()Lokhttp3/Request;");
        if (DexBridge.isSDKEnabled("okhttp3")) {
            StartTimeStats.getInstance().startMeasure("okhttp3", "Lokhttp3/Request$Builder;->build()Lokhttp3/Request;");
            Request build = builder.build();
            StartTimeStats.getInstance().stopMeasure("Lokhttp3/Request$Builder;->build()Lokhttp3/Request;");
            return build;
        }
        return null;
    }

    /**
     * OkHttp's Builder.header replaces any existing values for that name instead of adding a
     * second header.
     */
    public static Request.Builder safedk_Request$Builder_header(Request.Builder builder, String str, String str2) {
        Logger.d("OkHttp|SafeDK: Call> Lokhttp3/Request$Builder;->header(Ljava/lang/String;Ljava/lang/String;)Lokhttp3/Request$Builder;");
        if (DexBridge.isSDKEnabled("okhttp3")) {
            StartTimeStats.getInstance().startMeasure("okhttp3", "Lokhttp3/Request$Builder;->header(Ljava/lang/String;Ljava/lang/String;)Lokhttp3/Request$Builder;");
            Request.Builder header = builder.header(str, str2);
            StartTimeStats.getInstance().stopMeasure("Lokhttp3/Request$Builder;->header(Ljava/lang/String;Ljava/lang/String;)Lokhttp3/Request$Builder;");
            return header;
        }
        return null;
    }

    /**
     * Builder.method sets the HTTP method and the body together. Reusing the original method
     * string keeps, for example, a POST a POST while swapping in the compressed body.
     */
    public static Request.Builder safedk_Request$Builder_method(Request.Builder builder, String str, RequestBody requestBody) {
        Logger.d("OkHttp|SafeDK: Call> Lokhttp3/Request$Builder;->method(Ljava/lang/String;Lokhttp3/RequestBody;)Lokhttp3/Request$Builder;");
        if (DexBridge.isSDKEnabled("okhttp3")) {
            StartTimeStats.getInstance().startMeasure("okhttp3", "Lokhttp3/Request$Builder;->method(Ljava/lang/String;Lokhttp3/RequestBody;)Lokhttp3/Request$Builder;");
            Request.Builder method = builder.method(str, requestBody);
            StartTimeStats.getInstance().stopMeasure("Lokhttp3/Request$Builder;->method(Ljava/lang/String;Lokhttp3/RequestBody;)Lokhttp3/Request$Builder;");
            return method;
        }
        return null;
    }

    /**
     * In this class, the sink is the Buffer from forceContentLength, so the wrapped body's bytes
     * end up in memory rather than on the network.
     */
    public static void safedk_RequestBody_writeTo(RequestBody requestBody, BufferedSink bufferedSink) {
        try {
            Logger.d("OkHttp|SafeDK: Call> Lokhttp3/RequestBody;->writeTo(Lokio/BufferedSink;)V");
            if (DexBridge.isSDKEnabled("okhttp3")) {
                StartTimeStats.getInstance().startMeasure("okhttp3", "Lokhttp3/RequestBody;->writeTo(Lokio/BufferedSink;)V");
                requestBody.writeTo(bufferedSink);
                StartTimeStats.getInstance().stopMeasure("Lokhttp3/RequestBody;->writeTo(Lokio/BufferedSink;)V");
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * intercept calls this twice: once to test for null, and once to obtain the body that gets
     * compressed.
     */
    public static RequestBody safedk_Request_body(Request request) {
        Logger.d("OkHttp|SafeDK: Call> Lokhttp3/Request;->body()Lokhttp3/RequestBody;");
        if (DexBridge.isSDKEnabled("okhttp3")) {
            StartTimeStats.getInstance().startMeasure("okhttp3", "Lokhttp3/Request;->body()Lokhttp3/RequestBody;");
            RequestBody body = request.body();
            StartTimeStats.getInstance().stopMeasure("Lokhttp3/Request;->body()Lokhttp3/RequestBody;");
            return body;
        }
        return null;
    }

    /**
     * When okhttp3 is reported disabled, the result is the object DexBridge.generateEmptyObject
     * creates for String rather than the request's header value.
     */
    public static String safedk_Request_header(Request request, String str) {
        Logger.d("OkHttp|SafeDK: Call> Lokhttp3/Request;->header(Ljava/lang/String;)Ljava/lang/String;");
        if (DexBridge.isSDKEnabled("okhttp3")) {
            StartTimeStats.getInstance().startMeasure("okhttp3", "Lokhttp3/Request;->header(Ljava/lang/String;)Ljava/lang/String;");
            String header = request.header(str);
            StartTimeStats.getInstance().stopMeasure("Lokhttp3/Request;->header(Ljava/lang/String;)Ljava/lang/String;");
            return header;
        }
        return (String) DexBridge.generateEmptyObject("Ljava/lang/String;");
    }

    /**
     * The method name is copied into the new request unchanged; when okhttp3 is reported disabled,
     * DexBridge.generateEmptyObject supplies the String instead.
     */
    public static String safedk_Request_method(Request request) {
        Logger.d("OkHttp|SafeDK: Call> Lokhttp3/Request;->method()Ljava/lang/String;");
        if (DexBridge.isSDKEnabled("okhttp3")) {
            StartTimeStats.getInstance().startMeasure("okhttp3", "Lokhttp3/Request;->method()Ljava/lang/String;");
            String method = request.method();
            StartTimeStats.getInstance().stopMeasure("Lokhttp3/Request;->method()Ljava/lang/String;");
            return method;
        }
        return (String) DexBridge.generateEmptyObject("Ljava/lang/String;");
    }

    /**
     * newBuilder starts from the original's URL and headers, so only the encoding header and the
     * body differ in the rebuilt request.
     */
    public static Request.Builder safedk_Request_newBuilder(Request request) {
        Logger.d("OkHttp|SafeDK: Call> Lokhttp3/Request;->newBuilder()Lokhttp3/Request$Builder;");
        if (DexBridge.isSDKEnabled("okhttp3")) {
            StartTimeStats.getInstance().startMeasure("okhttp3", "Lokhttp3/Request;->newBuilder()Lokhttp3/Request$Builder;");
            Request.Builder newBuilder = request.newBuilder();
            StartTimeStats.getInstance().stopMeasure("Lokhttp3/Request;->newBuilder()Lokhttp3/Request$Builder;");
            return newBuilder;
        }
        return null;
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The erased cast lets checked exceptions from proceed or writeTo escape wrappers that do
        // not declare them.
        throw (T) thrown;
    }
}
