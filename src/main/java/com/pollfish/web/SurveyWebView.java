/*
 * Wraps WebView, with JavaScript and DOM storage switched on by configure. It loads survey HTML
 * directly instead of from a URL and signals the page through a global event function. configure
 * must run before loading for the page's scripts to work.
 */
package com.pollfish.web;

import android.app.Activity;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * The web view that shows the survey page. Its back navigation dismisses it once the page has no
 * history left.
 */
public class SurveyWebView extends WebView {
    private Runnable onDismiss;

    public SurveyWebView(Activity activity, Runnable onDismiss) {
        super(activity);
        this.onDismiss = onDismiss;
    }

    public void configure() {
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
    }

    public void load(String url) {
        loadUrl(url);
    }

    public void loadSurvey(String content) {
        // With a null base URL the page has no web origin, so relative links in content do not
        // resolve against a server.
        loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
    }

    public void loadSurvey(String content, String extras) throws JSONException {
        loadSurveyWithData(new HashMap(), content, extras);
    }

    // the page finds its extras, with the app's data added, in window.pollfishExtras
    public void loadSurveyWithData(HashMap data, String content, String extras) throws JSONException {
        // Throws JSONException if extras is not a JSON object. data entries overwrite extras keys
        // of the same name: extras {"a":1} with data a=2 gives {"a":2}.
        JSONObject values = new JSONObject(extras);
        for (Object key : data.keySet()) {
            values.put(String.valueOf(key), data.get(key));
        }
        // The script comes before content, so the variable exists before the page's own scripts
        // run.
        loadSurvey("<script>var pollfishExtras = " + values + ";</script>" + content);
    }

    public void onSurveyOpened() {
        notifyPage("opened");
    }

    // undoes the pause of a hidden survey
    public void onShown() {
        // Reverses onPause and pauseTimers. resumeTimers acts on every WebView in the process, not
        // only this one.
        onResume();
        resumeTimers();
    }

    public void onHidden() {
        notifyPage("hidden");
    }

    public void navigateBack() {
        // Back steps through the page's history first, and dismisses only when none is left.
        if (canGoBack()) {
            goBack();
        } else if (this.onDismiss != null) {
            this.onDismiss.run();
        }
    }

    private void notifyPage(String event) {
        // The guard makes this do nothing on pages without the function. evaluateJavascript has to
        // be called on the main thread.
        evaluateJavascript("window.pollfishEvent && pollfishEvent('" + event + "')", null);
    }
}
