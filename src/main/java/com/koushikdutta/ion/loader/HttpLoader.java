/*
 * Loads HTTP requests for Ion by handing them to the AsyncHttpClient and turning the connect
 * result into a Loader.LoaderEmitter. load first turns away requests whose URI scheme does not
 * start with "http". It then starts execution with a callback that, once the connection completes,
 * collects the status code, message, headers, content length and X-Served-From origin and passes
 * them to the caller's FutureCallback. Each call into the async library's request, response,
 * header, client and callback types goes through a static wrapper that logs the call, checks
 * whether the com.koushikdutta.async package is enabled through DexBridge, and times the call with
 * StartTimeStats. When the package is disabled, load gets null from the execute wrapper and
 * returns no future.
 */
package com.koushikdutta.ion.loader;

import android.net.Uri;
import android.text.TextUtils;

import com.koushikdutta.async.DataEmitter;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpRequest;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.koushikdutta.async.http.Headers;
import com.koushikdutta.async.http.HttpUtil;
import com.koushikdutta.async.http.callback.HttpConnectCallback;
import com.koushikdutta.ion.HeadersResponse;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Loader;
import com.koushikdutta.ion.ResponseServedFrom;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public class HttpLoader extends SimpleLoader {
    /**
     * Returns the client's execution future for the request, or null when this loader does not
     * take it; the response itself reaches the caller only through callback.
     */
    @Override
    public Future<DataEmitter> load(Ion ion, final AsyncHttpRequest request, final FutureCallback<Loader.LoaderEmitter> callback) {
        // The prefix test accepts both "http" and "https", since each starts with "http"; any
        // other scheme, for example "file", returns null before a request is sent.
        if (!safedk_AsyncHttpRequest_getUri(request).getScheme().startsWith("http"))
            return null;

        // The raw Future from the wrapper is cast to the declared return type; it is null when the
        // wrapper skips execute.
        return (Future<DataEmitter>) safedk_AsyncHttpClient_execute(ion.getHttpClient(), request, new HttpConnectCallback() {
                @Override
                public void onConnectCompleted(Exception e, AsyncHttpResponse response) {
                    // These defaults are what the callback reports when response is null: network
                    // origin, length -1, and no headers or originating request.
                    ResponseServedFrom servedFrom = ResponseServedFrom.LOADED_FROM_NETWORK;
                    HeadersResponse headers = null;
                    long contentLength = -1;
                    AsyncHttpRequest originatingRequest = null;
                    if (response != null) {
                        originatingRequest = safedk_AsyncHttpResponse_getRequest(response);
                        // The status code, message and headers are copied into a HeadersResponse
                        // that travels with the emitter.
                        headers = new HeadersResponse(safedk_AsyncHttpResponse_code(response),
                                safedk_AsyncHttpResponse_message(response),
                                safedk_AsyncHttpResponse_headers(response));

                        // The content length is read from the headers just stored, so it matches
                        // what the caller sees in headers; the int result widens to long.
                        contentLength = safedk_HttpUtil_contentLength(headers.getHeaders());

                        // TextUtils.equals returns false when source is null, so a response
                        // without the header keeps the network default. For example,
                        // "conditional-cache" selects LOADED_FROM_CONDITIONAL_CACHE, while any
                        // other value, such as "network", leaves LOADED_FROM_NETWORK.
                        String source = safedk_Headers_get(safedk_AsyncHttpResponse_headers(response), "X-Served-From");
                        if (TextUtils.equals(source, "cache"))
                            servedFrom = ResponseServedFrom.LOADED_FROM_CACHE;
                        else if (TextUtils.equals(source, "conditional-cache"))
                            servedFrom = ResponseServedFrom.LOADED_FROM_CONDITIONAL_CACHE;
                    }

                    // The callback gets the exception together with an emitter, so on failure it
                    // still receives the defaults set above and a response that may be null.
                    safedk_FutureCallback_onCompleted(callback, e,
                            new Loader.LoaderEmitter(response, contentLength, servedFrom, headers, originatingRequest));
                }

                // SafeDK-instrumented calls: each one is skipped and returns a default value when the SDK is disabled
                public static int safedk_AsyncHttpResponse_code(AsyncHttpResponse p0) {
                    // Every wrapper logs before the enabled check, so a call is logged even when
                    // it is then skipped.
                    Logger.d("AndroidAsync|SafeDK: Call> Lcom/koushikdutta/async/http/AsyncHttpResponse;->code()I");
                    // A disabled package gives status code 0, which then goes into the
                    // HeadersResponse.
                    if (!DexBridge.isSDKEnabled("com.koushikdutta.async")) {
                        return 0;
                    }
                    // startMeasure and stopMeasure bracket only the real call; if the call throws,
                    // stopMeasure is not reached.
                    StartTimeStats instance = StartTimeStats.getInstance();
                    instance.startMeasure("com.koushikdutta.async",
                            "Lcom/koushikdutta/async/http/AsyncHttpResponse;->code()I");
                    int code = p0.code();
                    instance.stopMeasure("Lcom/koushikdutta/async/http/AsyncHttpResponse;->code()I");
                    return code;
                }

                // Returns null when disabled, which leaves originatingRequest null in the emitter.
                public static AsyncHttpRequest safedk_AsyncHttpResponse_getRequest(AsyncHttpResponse p0) {
                    Logger.d("AndroidAsync|SafeDK: Call> Lcom/koushikdutta/async/http/AsyncHttpResponse;->getRequest()Lcom/koushikdutta/async/http/AsyncHttpRequest;");
                    if (!DexBridge.isSDKEnabled("com.koushikdutta.async")) {
                        return null;
                    }
                    StartTimeStats instance = StartTimeStats.getInstance();
                    instance.startMeasure("com.koushikdutta.async",
                            "Lcom/koushikdutta/async/http/AsyncHttpResponse;->getRequest()Lcom/koushikdutta/async/http/AsyncHttpRequest;");
                    AsyncHttpRequest request = p0.getRequest();
                    instance.stopMeasure("Lcom/koushikdutta/async/http/AsyncHttpResponse;->getRequest()Lcom/koushikdutta/async/http/AsyncHttpRequest;");
                    return request;
                }

                // Returns null when disabled. Because Headers_get checks the same package flag,
                // that null is not dereferenced there on the same path.
                public static Headers safedk_AsyncHttpResponse_headers(AsyncHttpResponse p0) {
                    Logger.d("AndroidAsync|SafeDK: Call> Lcom/koushikdutta/async/http/AsyncHttpResponse;->headers()Lcom/koushikdutta/async/http/Headers;");
                    if (!DexBridge.isSDKEnabled("com.koushikdutta.async")) {
                        return null;
                    }
                    StartTimeStats instance = StartTimeStats.getInstance();
                    instance.startMeasure("com.koushikdutta.async",
                            "Lcom/koushikdutta/async/http/AsyncHttpResponse;->headers()Lcom/koushikdutta/async/http/Headers;");
                    Headers headers = p0.headers();
                    instance.stopMeasure("Lcom/koushikdutta/async/http/AsyncHttpResponse;->headers()Lcom/koushikdutta/async/http/Headers;");
                    return headers;
                }

                // When disabled, the message is whatever object DexBridge generates for a String,
                // not a value from the response.
                public static String safedk_AsyncHttpResponse_message(AsyncHttpResponse p0) {
                    Logger.d("AndroidAsync|SafeDK: Call> Lcom/koushikdutta/async/http/AsyncHttpResponse;->message()Ljava/lang/String;");
                    if (!DexBridge.isSDKEnabled("com.koushikdutta.async")) {
                        return (String) DexBridge.generateEmptyObject("Ljava/lang/String;");
                    }
                    StartTimeStats instance = StartTimeStats.getInstance();
                    instance.startMeasure("com.koushikdutta.async",
                            "Lcom/koushikdutta/async/http/AsyncHttpResponse;->message()Ljava/lang/String;");
                    String s = p0.message();
                    instance.stopMeasure("Lcom/koushikdutta/async/http/AsyncHttpResponse;->message()Ljava/lang/String;");
                    return s;
                }

                // When the package is disabled, this returns without calling p0, so the loader's
                // caller is never notified for that connection.
                public static void safedk_FutureCallback_onCompleted(FutureCallback p0,
                        Exception p1, Object p2) {
                    Logger.d("AndroidAsync|SafeDK: Call> Lcom/koushikdutta/async/future/FutureCallback;->onCompleted(Ljava/lang/Exception;Ljava/lang/Object;)V");
                    if (!DexBridge.isSDKEnabled("com.koushikdutta.async")) {
                        return;
                    }
                    StartTimeStats instance = StartTimeStats.getInstance();
                    instance.startMeasure("com.koushikdutta.async",
                            "Lcom/koushikdutta/async/future/FutureCallback;->onCompleted(Ljava/lang/Exception;Ljava/lang/Object;)V");
                    p0.onCompleted(p1, p2);
                    instance.stopMeasure("Lcom/koushikdutta/async/future/FutureCallback;->onCompleted(Ljava/lang/Exception;Ljava/lang/Object;)V");
                }

                // Looks up a single header by name on p0; when disabled it returns a generated
                // String, which the equality checks in onConnectCompleted then compare against
                // "cache" and "conditional-cache".
                public static String safedk_Headers_get(Headers p0, String p1) {
                    Logger.d("AndroidAsync|SafeDK: Call> Lcom/koushikdutta/async/http/Headers;->get(Ljava/lang/String;)Ljava/lang/String;");
                    if (!DexBridge.isSDKEnabled("com.koushikdutta.async")) {
                        return (String) DexBridge.generateEmptyObject("Ljava/lang/String;");
                    }
                    StartTimeStats instance = StartTimeStats.getInstance();
                    instance.startMeasure("com.koushikdutta.async",
                            "Lcom/koushikdutta/async/http/Headers;->get(Ljava/lang/String;)Ljava/lang/String;");
                    String s = p0.get(p1);
                    instance.stopMeasure("Lcom/koushikdutta/async/http/Headers;->get(Ljava/lang/String;)Ljava/lang/String;");
                    return s;
                }

                // A disabled package yields 0 here, so the emitter reports a length of 0 instead
                // of the -1 default used when there is no response.
                public static int safedk_HttpUtil_contentLength(Headers p0) {
                    Logger.d("AndroidAsync|SafeDK: Call> Lcom/koushikdutta/async/http/HttpUtil;->contentLength(Lcom/koushikdutta/async/http/Headers;)I");
                    if (!DexBridge.isSDKEnabled("com.koushikdutta.async")) {
                        return 0;
                    }
                    StartTimeStats instance = StartTimeStats.getInstance();
                    instance.startMeasure("com.koushikdutta.async",
                            "Lcom/koushikdutta/async/http/HttpUtil;->contentLength(Lcom/koushikdutta/async/http/Headers;)I");
                    int contentLength = HttpUtil.contentLength(p0);
                    instance.stopMeasure("Lcom/koushikdutta/async/http/HttpUtil;->contentLength(Lcom/koushikdutta/async/http/Headers;)I");
                    return contentLength;
                }
            });
    }

    /**
     * Starts the request on p0 with p2 as its connect callback. When disabled, no request is sent,
     * p2 never runs, and load returns null.
     */
    public static Future safedk_AsyncHttpClient_execute(AsyncHttpClient p0,
            AsyncHttpRequest p1, HttpConnectCallback p2) {
        Logger.d("AndroidAsync|SafeDK: Call> Lcom/koushikdutta/async/http/AsyncHttpClient;->execute(Lcom/koushikdutta/async/http/AsyncHttpRequest;Lcom/koushikdutta/async/http/callback/HttpConnectCallback;)Lcom/koushikdutta/async/future/Future;");
        if (!DexBridge.isSDKEnabled("com.koushikdutta.async")) {
            return null;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.koushikdutta.async",
                "Lcom/koushikdutta/async/http/AsyncHttpClient;->execute(Lcom/koushikdutta/async/http/AsyncHttpRequest;Lcom/koushikdutta/async/http/callback/HttpConnectCallback;)Lcom/koushikdutta/async/future/Future;");
        Future<AsyncHttpResponse> future = p0.execute(p1, p2);
        instance.stopMeasure("Lcom/koushikdutta/async/http/AsyncHttpClient;->execute(Lcom/koushikdutta/async/http/AsyncHttpRequest;Lcom/koushikdutta/async/http/callback/HttpConnectCallback;)Lcom/koushikdutta/async/future/Future;");
        return future;
    }

    /**
     * When disabled, the Uri comes from DexBridge.generateEmptyObject rather than from the
     * request, and load's scheme check then runs on that object.
     */
    public static Uri safedk_AsyncHttpRequest_getUri(AsyncHttpRequest p0) {
        Logger.d("AndroidAsync|SafeDK: Call> Lcom/koushikdutta/async/http/AsyncHttpRequest;->getUri()Landroid/net/Uri;");
        if (!DexBridge.isSDKEnabled("com.koushikdutta.async")) {
            return (Uri) DexBridge.generateEmptyObject("Landroid/net/Uri;");
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.koushikdutta.async",
                "Lcom/koushikdutta/async/http/AsyncHttpRequest;->getUri()Landroid/net/Uri;");
        Uri uri = p0.getUri();
        instance.stopMeasure("Lcom/koushikdutta/async/http/AsyncHttpRequest;->getUri()Landroid/net/Uri;");
        return uri;
    }
}
