/*
 * Wraps one package's network calls with a fixed trace line and a NetworkBridge.isNetworkEnabled
 * check before delegating to the platform or Apache HttpClient API. Denied connection, stream,
 * status and HttpClient calls throw IOException, while NetworkInfo queries return null or false
 * and WebView loads and disconnect return without acting. Requests that go out are timed from
 * System.currentTimeMillis and passed to NetworkBridge.monitorRequest after the underlying call
 * returns. urlConnectionGetInputStream puts an HTTP connection and its stream into
 * NetworkBridge.b, and httpUrlConnectionDisconnect removes that connection from it before
 * disconnecting, so both must see the same connection object.
 */
package com.safedk.android.internal.partials;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebView;

import com.safedk.android.analytics.brandsafety.creatives.CreativeInfoManager;
import com.safedk.android.internal.f;
import com.safedk.android.utils.Logger;
import com.safedk.android.utils.g;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * Network wrappers for the "com.pelmevex.android" package; same gating and reporting as the other
 * network bridges, plus NetworkInfo checks, disconnect tracking and loadDataWithBaseURL.
 */
public class PelmeVexNetworkBridge {

    //region ConnectivityManager


    public static NetworkInfo connectivityManagerGetActiveNetworkInfo(ConnectivityManager connectivityManagerObj){
        Logger.d("PelmeVexNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/PelmeVexNetworkBridge;->connectivityManagerGetActiveNetworkInfo(Landroid/net/ConnectivityManager;)Landroid/net/NetworkInfo;");
        // A null here matches getActiveNetworkInfo with no active network, so existing offline
        // handling covers denial.
        return NetworkBridge.isNetworkEnabled("com.pelmevex.android") ? connectivityManagerObj.getActiveNetworkInfo() : null;
    }

    //endregion ConnectivityManager

    //region NetworkInfo

    public static boolean networkInfoIsConnected(NetworkInfo networkInfoObj) {
        Logger.d("PelmeVexNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/PelmeVexNetworkBridge;->networkInfoIsConnected(Landroid/net/NetworkInfo;)Z");
        // When access is off networkInfoObj is never touched, so even a null argument yields
        // false; when on, a null argument throws NullPointerException.
        return NetworkBridge.isNetworkEnabled("com.pelmevex.android") ? networkInfoObj.isConnected() : false;
    }

    public static boolean networkInfoIsConnectedOrConnecting(NetworkInfo networkInfoObj) {
        Logger.d("PelmeVexNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/PelmeVexNetworkBridge;->networkInfoIsConnectedOrConnecting(Landroid/net/NetworkInfo;)Z");
        // Same gate as networkInfoIsConnected: denial reports neither connected nor connecting.
        return NetworkBridge.isNetworkEnabled("com.pelmevex.android") ? networkInfoObj.isConnectedOrConnecting() : false;
    }


    //endregion NetworkInfo


    //region URL


    public static URLConnection urlOpenConnection(URL urlObj) throws IOException {
        Logger.d("PelmeVexNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/PelmeVexNetworkBridge;->urlOpenConnection(Ljava/net/URL;)Ljava/net/URLConnection;");
        // Checked before openConnection, so a denied call creates no connection object; the
        // IOException fits the exception openConnection already declares.
        if (!NetworkBridge.isNetworkEnabled("com.pelmevex.android")) {
            throw new IOException("Network access denied.");
        }
        return urlObj.openConnection();
    }

    public static InputStream urlConnectionGetInputStream(URLConnection urlObj) throws IOException {
        Logger.d("PelmeVexNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/PelmeVexNetworkBridge;->urlConnectionGetInputStream(Ljava/net/URLConnection;)Ljava/io/InputStream;");
        if (!NetworkBridge.isNetworkEnabled("com.pelmevex.android")) {
            throw new IOException("Network access denied.");
        }
        // Timing starts before getHeaderFields, which can connect and wait for response headers,
        // so the reported duration includes the round trip up to the headers.
        long startTime = System.currentTimeMillis();
        String url = urlObj.getURL().toString();
        Map<String, List<String>> headerFields = urlObj.getHeaderFields();
        // The returned stream comes from CreativeInfoManager.a, not directly from the connection;
        // if getInputStream throws, for example on an HTTP error status, the request is not
        // reported.
        InputStream stream = CreativeInfoManager.a("com.pelmevex.android", url, urlObj.getInputStream(), headerFields);
        NetworkBridge.monitorRequest("com.pelmevex.android", startTime, url);
        // Track the wrapped stream of an HTTP connection so it can be finished on disconnect
        if (urlObj instanceof HttpURLConnection && stream instanceof f) {
            // Only an HttpURLConnection whose returned stream is an f reaches here; every other
            // pairing is returned without registration.
            Logger.d("SafeDKNetwork", "following HttpURLConnection:" + urlObj + " and stream: " + stream);
            f isw = (f) stream;
            HttpURLConnection connection = (HttpURLConnection) urlObj;
            NetworkBridge.b.put(connection, isw);
            isw.a(connection);
        }
        return stream;
    }

    public static OutputStream urlConnectionGetOutputStream(URLConnection urlObj) throws IOException {
        Logger.d("PelmeVexNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/PelmeVexNetworkBridge;->urlConnectionGetOutputStream(Ljava/net/URLConnection;)Ljava/io/OutputStream;");
        if (!NetworkBridge.isNetworkEnabled("com.pelmevex.android")) {
            throw new IOException("Network access denied.");
        }
        long startTime = System.currentTimeMillis();
        ((Boolean) g.a(urlObj, "connected")).booleanValue();
        // If getOutputStream throws, including ProtocolException for an HttpURLConnection without
        // doOutput set, no request is reported.
        OutputStream outputStream = urlObj.getOutputStream();
        String url = urlObj.getURL().toString();
        OutputStream stream = CreativeInfoManager.a("com.pelmevex.android", url, outputStream);
        // The reported duration ends when the stream is handed back, before the caller writes any
        // body bytes.
        NetworkBridge.monitorRequest("com.pelmevex.android", startTime, url);
        return stream;
    }

    public static int httpUrlConnectionGetResponseCode(HttpURLConnection urlObj) throws IOException {
        Logger.d("PelmeVexNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/PelmeVexNetworkBridge;->httpUrlConnectionGetResponseCode(Ljava/net/HttpURLConnection;)I");
        if (!NetworkBridge.isNetworkEnabled("com.pelmevex.android")) {
            throw new IOException("Network access denied.");
        }
        long startTime = System.currentTimeMillis();
        // getResponseCode sends the request if needed and waits for the status line; a -1 for an
        // invalid HTTP response is passed back unchanged.
        int responseCode = urlObj.getResponseCode();
        String url = urlObj.getURL().toString();
        NetworkBridge.monitorRequest("com.pelmevex.android", startTime, url);
        // CreativeInfoManager.a runs after monitorRequest and only once a status was read, so a
        // failed connection reaches neither.
        CreativeInfoManager.a("com.pelmevex.android", url);
        return responseCode;
    }

    /** Disconnect for InputStreamWrapper */
    public static void httpUrlConnectionDisconnect(HttpURLConnection urlObj) {

        Logger.d("PelmeVexNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/PelmeVexNetworkBridge;->httpUrlConnectionDisconnect(Ljava/net/HttpURLConnection;)V");
        // When access is off the connection is not disconnected, and nothing registered for it in
        // NetworkBridge.b is removed.
        if (!NetworkBridge.isNetworkEnabled("com.pelmevex.android")) return; // Block disconnect operation

        // Remove this connection from the map and notify its stream wrapper.
        try{
            // Throwables from the removal or from isw.a() are swallowed so that
            // urlObj.disconnect() below still runs; a null result skips isw.a().
            f isw = NetworkBridge.b.remove(urlObj);
            if (isw != null) {
                isw.a();
            }
        }catch(Throwable t){
        	/* NOP */
        }
        //continue operation
        urlObj.disconnect();
    }

    //endregion URL


    //region Webview

    public static void webviewLoadUrl(WebView webViewObj, String url) {
        Logger.d("PelmeVexNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/PelmeVexNetworkBridge;->webviewLoadUrl(Landroid/webkit/WebView;Ljava/lang/String;)V");
        if (NetworkBridge.isNetworkEnabled("com.pelmevex.android")) {
            // Denial is silent: the WebView keeps its current content and the caller gets no
            // exception.
            Logger.d("SafeDKNetwork", "webviewLoadUrl. url: " + url);
            NetworkBridge.logWebviewLoadURLRequest(webViewObj, url);
            webViewObj.loadUrl(url);
        }
    }

    public static void webviewLoadDataWithBaseURL(WebView webViewObj, String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        Logger.d("PelmeVexNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/PelmeVexNetworkBridge;->webviewLoadDataWithBaseURL(Landroid/webkit/WebView;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V");
        // A denied call returns before anything is recorded, leaving the WebView unchanged with no
        // signal to the caller.
        if (!NetworkBridge.isNetworkEnabled("com.pelmevex.android")) return; // Block load url operation

        // Unlike the other CreativeInfoManager.a calls here, the package string comes last and the
        // WebView is passed only as its toString() text; it runs before the content is handed to
        // the WebView.
        CreativeInfoManager.a(baseUrl, data, webViewObj.toString(), "com.pelmevex.android");
        // Continue WebView operation:
        webViewObj.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

    public static void webViewOnPageFinished(WebView webViewObj, String url){
        Logger.d("PelmeVexNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/PelmeVexNetworkBridge;->webViewOnPageFinished(Landroid/webkit/WebView;Ljava/lang/String;)V");
        // No isNetworkEnabled check, so finished pages are reported to NetworkBridge even while
        // access is off.
        NetworkBridge.logWebviewPageFinished(webViewObj, url, "com.pelmevex.android");
    }

    //endregion Webview Network related Partials



    //region HttpClient

    public static HttpResponse httpClientExecute(HttpClient clientObj, HttpUriRequest requestObj) throws IOException {

        Logger.d("PelmeVexNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/PelmeVexNetworkBridge;->httpClientExecute(Lorg/apache/http/client/HttpClient;Lorg/apache/http/client/methods/HttpUriRequest;)Lorg/apache/http/HttpResponse;");
        if (!NetworkBridge.isNetworkEnabled("com.pelmevex.android")) {
            throw new IOException("Network access denied");
        }
        // The URL is read before execute and the clock starts after it; a throwing execute is not
        // reported, and the response is returned with its entity unread.
        String url = requestObj.getURI().toString();
        long startTime = System.currentTimeMillis();
        HttpResponse response = clientObj.execute(requestObj);
        NetworkBridge.monitorRequest("com.pelmevex.android", startTime, url);
        return response;
    }


    //endregion HttpClient

}
