package com.dorvofen.core.internal;

import android.content.Context;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.dorvofen.core.PwCoreModule;
import com.dorvofen.core.PwLog;
import com.dorvofen.core.exceptions.NoInternetException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.SignatureException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * <pre>
 * Provides utility methods for communicating with the server.
 * </pre>
 */
public final class ServerUtilities {

    /**
     * Defines the constant 'type' for an HTTP POST request.
     */
    public static final String HTTP_TYPE_POST = "POST";

    /**
     * Defines the constant 'type' for an HTTP PUT request.
     */
    public static final String HTTP_TYPE_PUT = "PUT";

    /**
     * Defines the constant 'type' for an HTTP DELETE request.
     */
    public static final String HTTP_TYPE_DELETE = "DELETE";

    /**
     * Defines the constant 'type' for an HTTP GET request.
     */
    public static final String HTTP_TYPE_GET = "GET";

    /**
     * Defines the default Time-To-Live (TTL) value for cached HTTP objects.
     */
    public static final int DEFAULT_HTTP_CACHE_TTL = 0;

    private static final String TAG = "ServerUtilities";

    private static final MediaType JSON
            = MediaType.parse("application/json; charset=utf-8");

    private static OkHttpClient client=null;

    /**
     * The client is built lazily on first use and then reused by every request. There is no
     * synchronization, so two threads calling at once may each build one.
     */
    private static OkHttpClient getClient() {
        if (client == null) {
            // Interceptors run in the order added, so the X-Auth interceptor runs first and the
            // logging interceptor sees its headers.
            client = new OkHttpClient.Builder()
                    .addInterceptor(new XAuthInterceptor())
                    .addInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            Request request = chain.request();
                            // System.nanoTime is used for elapsed time because it does not jump
                            // with wall-clock changes. The difference is divided by 1e6 to report
                            // milliseconds.
                            long t1 = System.nanoTime();
                            PwLog.v(TAG,String.format("Sending request %s on %s%n%s",
                                    request.url(), chain.connection(), request.headers()));
                            // proceed must be called exactly once and its response returned, or
                            // the call chain breaks.
                            Response response = chain.proceed(request);
                            long t2 = System.nanoTime();
                            PwLog.v(TAG,String.format("Received response for %s in %.1fms%n%s",
                                    response.request().url(), (t2 - t1) / 1e6d, response.headers()));
                            return response;
                        }
                    })
                    .build();
        }
        return client;
    }

    /**
     * Get the full value to be used in the X-Auth header
     * @param url the request url
     * @param contentType Content-Type header, or empty string if not applicable
     * @return full value
     */
    public static String getAuthenticationHeader(String url, String contentType) {
        // The same timestamp goes into both the signature and the header, so the server can
        // recompute the signature from the header fields alone.
        Long timestamp=getTimeStampInSeconds();
        String digitalSignature;
        String authHeaderValue;
        try {
            digitalSignature = getDigitalSignature(url, String.valueOf(timestamp), contentType);
            authHeaderValue = String.format("%s:%s:%s", getAccessKey(), timestamp, digitalSignature);
        }
        catch (SignatureException e) {
            e.printStackTrace();
            // On a signing failure the header value is the empty string rather than an exception,
            // so callers cannot tell failure apart by catching.
            authHeaderValue = "";
        }
        return authHeaderValue;
    }

    /**
     * Get a digital signature for an url.
     * @param url the end point of the api
     * @param timestamp the unix timestamp in seconds
     * @param contentType the value of the content type header or empty string if not applicable (i.e. GET)
     * @return the signature
     * @throws SignatureException if the signature cannot be computed
     */
    public static String getDigitalSignature(String url, String timestamp, String contentType) throws SignatureException {
        String signatureData=getSignatureString(url, timestamp, contentType);
        Cryptor cryptor=new Cryptor();
        return cryptor.hash(signatureData, getSignatureKey());
    }

    /**
     * Get the timestamp in seconds
     * @return timestamp in seconds
     */
    public static long getTimeStampInSeconds(){
        // Adding 500 before dividing rounds to the nearest second instead of truncating, e.g.
        // 1699999999500 ms gives 1700000000 s, not 1699999999.
        Long timestamp=(System.currentTimeMillis()+500)/1000;
        return timestamp;
    }

    /**
     * A null access key becomes the empty string, so signing and the header still proceed.
     */
    private static String getAccessKey() {
        String key = PwCoreModule.getInstance().getCoreSession().getSessionData().getAppAccessKey();
        if(key == null){
            key = "";
        }
        return key;
    }

    private static String getSignatureKey() {
        String key = PwCoreModule.getInstance().getCoreSession().getSignatureKey();
        if(key == null){
            key = "";
        }
        return key;
    }

    private static String getEncryptionKey() {
        String key = PwCoreModule.getInstance().getCoreSession().getEncryptionKey();
        if(key == null){
            key = "";
        }
        return key;
    }

    /**
     * Fields are joined with '&' in a fixed order: url, access key, timestamp, content type. Any
     * change in order or separator changes every signature.
     */
    private static String getSignatureString(String url, String timestamp, String contentType){
        String string=url;
        string+="&"+getAccessKey();
        string+="&"+timestamp;
        // An empty content type still appends a trailing '&', e.g. "u&k&1700000000&" for a GET.
        string+="&"+contentType;
        return string;
    }

    private static void checkInternetAvailability(Context context) throws NoInternetException {
        if (Utils.isInternetAvailable(context) != 1) {
            throw new NoInternetException("Cannot perform request, internet connection not available " +
                    "at this time.");
        }
    }

    /**
     * <pre>
     * URL-encodes the passed-in String.
     * </pre>
     *
     * @param s The String to be encoded.
     *
     * @return The encoded string.
     */
    public static String encodeString(final String s) {
        String urlArgument = null;
        // Null or empty input returns null, not an empty string.
        if ((s != null) && (s.length() > 0)) {
            try {
                // URLEncoder produces form encoding, so a space becomes '+', not "%20".
                urlArgument = URLEncoder.encode(s, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                PwLog.w(TAG, "Cannot encode URL with keys/values");
            }
        }

        return urlArgument;
    }

    public static Response post(String url, String json) {
        OkHttpClient client = getClient();

        RequestBody body = RequestBody.create(JSON, json);
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        // Returns null when the call throws IOException, so callers must null-check. A non-null
        // response is not closed here, so the caller owns it.
        Response response = null;
        try {
            // Routing the call through FirebasePerfOkHttpClient records it for Firebase
            // performance monitoring. It otherwise behaves like a plain execute.
            response = FirebasePerfOkHttpClient.execute(client.newCall(request));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return response;
    }

    public static Response put(String url, String json) {
        OkHttpClient client = getClient();

        RequestBody body = RequestBody.create(JSON, json);
        Request request = new Request.Builder()
                .url(url)
                .put(body)
                .build();
        Response response = null;
        try {
            response = FirebasePerfOkHttpClient.execute(client.newCall(request));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * The json argument is ignored; a GET here never carries a body.
     */
    public static Response get(String url, String json) {
        OkHttpClient client = getClient();

        Request request = new Request.Builder()
                .url(url)
                .build();
        Response response = null;
        try {
            response = FirebasePerfOkHttpClient.execute(client.newCall(request));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return response;
    }
}
