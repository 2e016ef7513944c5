package com.solravel.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URISyntaxException;

public class CustomWebViewClient extends WebViewClient {

    private static final String TAG = "CustomWebViewClient";

    private Context mContext;

    public CustomWebViewClient(Context context) {
        mContext = context;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean bReturn = false;
        Log.i(TAG, "Evaluating URL: " + url);

        if (url.startsWith("twitter://")) {
            String pathName = url.replaceAll("twitter://", "intent://");
            String parsedURI = pathName + "#Intent;scheme=twitter;package=com.twitter.android;end;";
            // The recursive call always takes the intent branch, and its result becomes this
            // call's result.
            bReturn = this.shouldOverrideUrlLoading(view, parsedURI);
        }
        else if (url.startsWith("intent://") || url.startsWith("market://")) {
            try {
                Context context = view.getContext();
                Intent intent;
                if (url.startsWith("intent://")) {
                    intent = new Intent();
                    // parseUri reads the #Intent fragment, including scheme, package and extras; a
                    // malformed URI throws URISyntaxException, which is logged, and the method
                    // then returns false.
                    intent = intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    // Adding BROWSABLE and clearing component and selector limits the parsed
                    // intent to activities that accept browsable links, not an explicit target
                    // named in the URL.
                    intent.setComponent(null);
                    intent.setSelector(null);
                } else {
                    intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url));
                }
                if (intent != null) {
                    // Stops the current page load before control passes to another app or to the
                    // fallback URL.
                    view.stopLoading();

                    PackageManager packageManager = context.getPackageManager();
                    // MATCH_DEFAULT_ONLY counts only activities that declare CATEGORY_DEFAULT, the
                    // set an implicit startActivity can launch.
                    ResolveInfo info = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
                    if (info != null) {
                        context.startActivity(intent);
                    } else {
                        // No activity can handle the intent, so load the browser fallback url from the intent instead.
                        String fallbackUrl = intent.getStringExtra("browser_fallback_url");

                        view.loadUrl(fallbackUrl);
                    }

                    // Returning true keeps the WebView from loading the original URL itself,
                    // whether or not an activity was found.
                    return true;
                }
            } catch (URISyntaxException e) {
                Log.e(TAG, "Can't resolve", e);
            }
        }

        return bReturn;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);

        // Just add the html into the container. The problem is I have no idea if this error occured before or after I
        // set the html into the container, so redirect there just in case.
        String html = "<html>" + description + "</html>";
        view.loadData(html, "text/html", "UTF-8");
    }
}
