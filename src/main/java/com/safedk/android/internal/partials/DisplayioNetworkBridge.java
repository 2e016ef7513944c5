/*
 * Routes io.display.sdk's connectivity, URLConnection and WebView calls through
 * NetworkBridge.isNetworkEnabled, and forwards each call only when that check passes. When it
 * fails, connectivity queries return null or false, and connection methods throw
 * IOException("Network access denied."). WebView loads and disconnect return without doing
 * anything. Allowed connect and stream calls capture a start time, make the real call, then pass
 * that time and the URL to NetworkBridge.monitorRequest. Input streams pass through
 * CreativeInfoManager.a. An HTTP connection whose result is an f is stored in NetworkBridge.b by
 * urlConnectionGetInputStream, and httpUrlConnectionDisconnect later removes it and calls a() on
 * the stream.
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

public class DisplayioNetworkBridge {

    public static NetworkInfo connectivityManagerGetActiveNetworkInfo(ConnectivityManager cm) {
        Logger.d("DisplayioNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/DisplayioNetworkBridge;->connectivityManagerGetActiveNetworkInfo(Landroid/net/ConnectivityManager;)Landroid/net/NetworkInfo;");

        if (NetworkBridge.isNetworkEnabled("io.display.sdk")) {
            return cm.getActiveNetworkInfo();
        }

        // A denied check returns null, which looks the same as having no active network, so
        // callers must check for null.
        return null;
    }

    public static boolean networkInfoIsConnected(NetworkInfo ninfo) {
        Logger.d("DisplayioNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/DisplayioNetworkBridge;->networkInfoIsConnected(Landroid/net/NetworkInfo;)Z");

        if (NetworkBridge.isNetworkEnabled("io.display.sdk")) {
            return ninfo.isConnected();
        }
        // A denied check returns false, so callers see no connection. When allowed, ninfo must be
        // non-null or isConnected throws NullPointerException.
        return false;
    }

    public static URLConnection urlOpenConnection(URL url) throws IOException {
        Logger.d("DisplayioNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/DisplayioNetworkBridge;->urlOpenConnection(Ljava/net/URL;)Ljava/net/URLConnection;");

        if (NetworkBridge.isNetworkEnabled("io.display.sdk")) {
            URLConnection connection = url.openConnection();
            return connection;
        }

        // A denied check throws the checked exception that openConnection callers already handle,
        // so denial follows their normal I/O error path.
        throw new IOException("Network access denied.");
    }

    public static void urlConnectionConnect(URLConnection connection) throws IOException {
        Logger.d("DisplayioNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/DisplayioNetworkBridge;->urlConnectionConnect(Ljava/net/URLConnection;)V");

        if (NetworkBridge.isNetworkEnabled("io.display.sdk")) {
            // The time is taken before connect, so monitorRequest receives the start of the
            // request, not its end.
            long timeOfRequest = System.currentTimeMillis();
            connection.connect();
            // monitorRequest runs only if connect returns normally. If connect throws, nothing is
            // recorded.
            NetworkBridge.monitorRequest("io.display.sdk", timeOfRequest, connection.getURL().toString());
        } else {
            throw new IOException("Network access denied.");
        }
    }

    public static InputStream urlConnectionGetInputStream(URLConnection connection) throws IOException {
        Logger.d("DisplayioNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/DisplayioNetworkBridge;->urlConnectionGetInputStream(Ljava/net/URLConnection;)Ljava/io/InputStream;");

        if (NetworkBridge.isNetworkEnabled("io.display.sdk")) {
            long timeOfRequest = System.currentTimeMillis();
            // The URL is read once, so the same string goes to both CreativeInfoManager.a and
            // monitorRequest.
            String url = connection.getURL().toString();
            Map<String, List<String>> headers = connection.getHeaderFields();
            // The caller receives the stream returned by CreativeInfoManager.a, not the
            // connection's raw input stream.
            InputStream creativeInputStream = CreativeInfoManager.a("io.display.sdk", url, connection.getInputStream(), headers);
            NetworkBridge.monitorRequest("io.display.sdk", timeOfRequest, url);
            // The connection and stream are paired only when both type checks pass. Any other
            // stream is returned without being stored in NetworkBridge.b.
            if (connection instanceof HttpURLConnection && creativeInputStream instanceof f) {
                Logger.d("SafeDKNetwork", "following HttpURLConnection:" + connection + " and stream: " + creativeInputStream);
                f stream = (f) creativeInputStream;
                HttpURLConnection httpUrlConnection = (HttpURLConnection) connection;
                // This entry is what httpUrlConnectionDisconnect removes, keyed by this same
                // connection object.
                NetworkBridge.b.put(httpUrlConnection, stream);
                stream.a(httpUrlConnection);
            }

            return creativeInputStream;
        } else {
            throw new IOException("Network access denied.");
        }
    }

    public static OutputStream urlConnectionGetOutputStream(URLConnection connection) throws IOException {
        Logger.d("DisplayioNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/DisplayioNetworkBridge;->urlConnectionGetOutputStream(Ljava/net/URLConnection;)Ljava/io/OutputStream;");

        if (NetworkBridge.isNetworkEnabled("io.display.sdk")) {
            long timeOfRequest = System.currentTimeMillis();
            ((Boolean) g.a(connection, "connected")).booleanValue();
            // The output stream is obtained before the URL is read and before the stream is passed
            // to CreativeInfoManager.a.
            OutputStream stream = connection.getOutputStream();
            String url = connection.getURL().toString();
            // Callers write to the stream returned here, not to the connection's own stream.
            OutputStream creativeStream = CreativeInfoManager.a("io.display.sdk", url, stream);
            NetworkBridge.monitorRequest("io.display.sdk", timeOfRequest, url);
            return creativeStream;
        } else {
            throw new IOException("Network access denied.");
        }
    }

    /**
     * When network access is denied, neither the stream cleanup nor the real disconnect happens.
     */
    public static void httpUrlConnectionDisconnect(HttpURLConnection connection) {
        Logger.d("DisplayioNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/DisplayioNetworkBridge;->httpUrlConnectionDisconnect(Ljava/net/HttpURLConnection;)V");

        if (NetworkBridge.isNetworkEnabled("io.display.sdk")) {
            try {
                // remove returns null when the connection was never stored, for example if
                // getInputStream went through another path or its stream was not an f.
                f stream = NetworkBridge.b.remove(connection);
                if (stream != null) {
                    stream.a();
                }
            } catch (Throwable e) {

            }

            // This runs after the cleanup block in every allowed case, because the catch swallows
            // any Throwable from that block.
            connection.disconnect();
        }
    }

    /**
     * A denied check skips loadUrl with no exception, so the WebView keeps whatever it was
     * showing.
     */
    public static void webviewLoadUrl(WebView webView, String url) {
        Logger.d("DisplayioNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/DisplayioNetworkBridge;->webviewLoadUrl(Landroid/webkit/WebView;Ljava/lang/String;)V");

        if (NetworkBridge.isNetworkEnabled("io.display.sdk")) {
            Logger.d("SafeDKNetwork", "webviewLoadUrl. url: " + url);
            // The request is logged before the load starts, so it is recorded even if loadUrl
            // fails.
            NetworkBridge.logWebviewLoadURLRequest(webView, url);
            webView.loadUrl(url);
        }
    }

    public static void webviewLoadDataWithBaseURL(WebView webView, String base, String data, String mimeType, String encoding, String historyURL) {
        Logger.d("DisplayioNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/DisplayioNetworkBridge;->webviewLoadDataWithBaseURL(Landroid/webkit/WebView;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V");

        if (NetworkBridge.isNetworkEnabled("io.display.sdk")) {
            // The base URL and HTML data go to CreativeInfoManager.a, together with
            // webView.toString(), before the content is loaded.
            CreativeInfoManager.a(base, data, webView.toString(), "io.display.sdk");
            webView.loadDataWithBaseURL(base, data, mimeType, encoding, historyURL);
        }
    }

    /**
     * This one is not gated by isNetworkEnabled. The page-finish report is sent whatever the
     * network setting is.
     */
    public static void webViewOnPageFinished(WebView webView, String url) {
        Logger.d("DisplayioNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/DisplayioNetworkBridge;->webViewOnPageFinished(Landroid/webkit/WebView;Ljava/lang/String;)V");

        NetworkBridge.logWebviewPageFinished(webView, url, "io.display.sdk");
    }
}
