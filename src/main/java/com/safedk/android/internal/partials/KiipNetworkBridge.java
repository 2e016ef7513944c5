/*
 * Routes one package's network calls through static wrappers. Each wrapper logs a fixed trace line
 * and asks NetworkBridge.isNetworkEnabled about that package string before calling the platform or
 * Apache HttpClient API. When access is off, methods that produce a connection, stream, status
 * code or response throw IOException, getActiveNetworkInfo yields null, and both WebView loads
 * return without loading. Calls that go out take a System.currentTimeMillis start time and pass it
 * with the URL to NetworkBridge.monitorRequest once the underlying call returns, so a call that
 * throws is never reported. The input-stream wrapper also passes HTTP connections and their
 * streams to NetworkBridge.b.put.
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
 * Static wrappers that stand in for network calls made from the "me.lorlato" package; each call is
 * logged and gated by NetworkBridge.isNetworkEnabled for that package before it reaches the
 * platform API.
 */
public class KiipNetworkBridge {

    //region ConnectivityManager

    public static NetworkInfo connectivityManagerGetActiveNetworkInfo(ConnectivityManager connectivityManagerObj){
        Logger.d("KiipNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/KiipNetworkBridge;->connectivityManagerGetActiveNetworkInfo(Landroid/net/ConnectivityManager;)Landroid/net/NetworkInfo;");
        // Null is also what getActiveNetworkInfo returns when no network is active, so callers
        // that already handle the offline case need no extra branch for a denied package.
        return NetworkBridge.isNetworkEnabled("me.lorlato") ? connectivityManagerObj.getActiveNetworkInfo() : null;
    }

    //endregion ConnectivityManager


    //region URL

	public static URLConnection urlOpenConnection(URL urlObj) throws IOException{
        Logger.d("KiipNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/KiipNetworkBridge;->urlOpenConnection(Ljava/net/URL;)Ljava/net/URLConnection;");
        // The check runs before openConnection, so a denied call never creates a connection;
        // IOException is the checked exception openConnection already declares, so callers'
        // existing catch blocks cover the denial.
        if (!NetworkBridge.isNetworkEnabled("me.lorlato")) {
            throw new IOException("Network access denied.");
        }
	    return urlObj.openConnection();
    }

	public static InputStream urlConnectionGetInputStream(URLConnection urlObj) throws IOException {
        Logger.d("KiipNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/KiipNetworkBridge;->urlConnectionGetInputStream(Ljava/net/URLConnection;)Ljava/io/InputStream;");
        if (!NetworkBridge.isNetworkEnabled("me.lorlato")) {
            throw new IOException("Network access denied.");
        }
        // The clock starts before getHeaderFields and getInputStream, which for an HTTP connection
        // can open it and wait for the response, so the time given to monitorRequest covers
        // connecting and receiving headers.
        long startTime = System.currentTimeMillis();
        String url = urlObj.getURL().toString();
        Map<String, List<String>> headerFields = urlObj.getHeaderFields();
        // The caller gets whatever CreativeInfoManager.a returns, not necessarily the raw
        // connection stream; if getInputStream throws, for example on an HTTP error status,
        // monitorRequest below is skipped.
        InputStream stream = CreativeInfoManager.a("me.lorlato", url, urlObj.getInputStream(), headerFields);
        NetworkBridge.monitorRequest("me.lorlato", startTime, url);
        // Track the wrapped stream of an HTTP connection so it can be finished on disconnect
        if (urlObj instanceof HttpURLConnection && stream instanceof f) {
            // Reached only when both tests pass, which guard the casts that follow; a non-HTTP
            // connection, or a stream of any other type, is returned without being registered.
            Logger.d("SafeDKNetwork", "following HttpURLConnection:" + urlObj + " and stream: " + stream);
            f isw = (f) stream;
            HttpURLConnection connection = (HttpURLConnection) urlObj;
            NetworkBridge.b.put(connection, isw);
            isw.a(connection);
        }
        return stream;
    }

	// create an OutputStream to enable access to creative content the URLConnection can write
	// in that case the creative information assigned is what is being uploaded to the server
    public static OutputStream urlConnectionGetOutputStream(URLConnection urlObj) throws IOException {
        Logger.d("KiipNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/KiipNetworkBridge;->urlConnectionGetOutputStream(Ljava/net/URLConnection;)Ljava/io/OutputStream;");
        if (!NetworkBridge.isNetworkEnabled("me.lorlato")) {
            throw new IOException("Network access denied.");
        }
        long startTime = System.currentTimeMillis();
        ((Boolean) g.a(urlObj, "connected")).booleanValue();
        // getOutputStream may connect; if it throws, including ProtocolException from an
        // HttpURLConnection whose doOutput is false, nothing is reported.
        OutputStream outputStream = urlObj.getOutputStream();
        String url = urlObj.getURL().toString();
        OutputStream stream = CreativeInfoManager.a("me.lorlato", url, outputStream);
        // The timing ends once the stream is obtained, before any body bytes are written through
        // it, so it excludes the upload itself.
        NetworkBridge.monitorRequest("me.lorlato", startTime, url);
        return stream;
    }

	public static int httpUrlConnectionGetResponseCode(HttpURLConnection urlObj) throws IOException{
        Logger.d("KiipNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/KiipNetworkBridge;->httpUrlConnectionGetResponseCode(Ljava/net/HttpURLConnection;)I");
        if (!NetworkBridge.isNetworkEnabled("me.lorlato")) {
            throw new IOException("Network access denied.");
        }
        long startTime = System.currentTimeMillis();
        // getResponseCode sends the request if needed and blocks for the status line; a -1 for a
        // response that is not valid HTTP comes back unchanged.
        int responseCode = urlObj.getResponseCode();
        String url = urlObj.getURL().toString();
        NetworkBridge.monitorRequest("me.lorlato", startTime, url);
        // monitorRequest runs before CreativeInfoManager.a, and both only after a code was read,
        // so a connection failure reports neither.
        CreativeInfoManager.a("me.lorlato", url);
        return responseCode;
    }

    //endregion URL


    //region Webview

    // WebView Network related Partials
    public static void webviewLoadUrl(WebView webViewObj, String url){
        Logger.d("KiipNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/KiipNetworkBridge;->webviewLoadUrl(Landroid/webkit/WebView;Ljava/lang/String;)V");
        // A denied load is silent: the WebView keeps its current page and the caller gets no
        // exception or flag.
        if (NetworkBridge.isNetworkEnabled("me.lorlato")) {
            Logger.d("SafeDKNetwork", "webviewLoadUrl. url: " + url);
            NetworkBridge.logWebviewLoadURLRequest(webViewObj, url);
            webViewObj.loadUrl(url);
        }
    }

    public static void webviewLoadUrl(WebView webViewObj, String url, Map<String, String> additionalHttpHeaders){
        Logger.d("KiipNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/KiipNetworkBridge;->webviewLoadUrl(Landroid/webkit/WebView;Ljava/lang/String;Ljava/util/Map;)V");
        if (NetworkBridge.isNetworkEnabled("me.lorlato")) {
            // Unlike the one-argument overload, this path writes no SafeDKNetwork debug line; the
            // extra headers go to loadUrl unchanged and are not logged.
            NetworkBridge.logWebviewLoadURLRequest(webViewObj, url);
            webViewObj.loadUrl(url, additionalHttpHeaders);
        }
    }

    public static void webViewOnPageFinished(WebView webViewObj, String url){
        Logger.d("KiipNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/KiipNetworkBridge;->webViewOnPageFinished(Landroid/webkit/WebView;Ljava/lang/String;)V");
        // This is the only WebView wrapper here with no isNetworkEnabled check, so finished pages
        // are reported even while access is off; it tags the event with the package string itself.
        NetworkBridge.logWebviewPageFinished(webViewObj, url, "me.lorlato");
    }

    //endregion Webview Network related Partials

    //region HttpClient

    public static HttpResponse httpClientExecute(HttpClient httpClient, HttpUriRequest request) throws IOException {
        Logger.d("KiipNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/KiipNetworkBridge;->httpClientExecute(Lorg/apache/http/client/HttpClient;Lorg/apache/http/client/methods/HttpUriRequest;)Lorg/apache/http/HttpResponse;");
        if (!NetworkBridge.isNetworkEnabled("me.lorlato")) {
            throw new IOException("Network access denied");
        }
        // The URL is read from the request before execute and the clock starts after it; the
        // response is returned as is, with its entity still unread, and a throwing execute is not
        // reported.
        String url = request.getURI().toString();
        long startTime = System.currentTimeMillis();
        HttpResponse response = httpClient.execute(request);
        NetworkBridge.monitorRequest("me.lorlato", startTime, url);
        return response;
    }

    //endregion HttpClient

}
