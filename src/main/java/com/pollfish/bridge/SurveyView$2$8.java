/*
 * Runnable that converts the stored JSON with parseSurveyJson, loads the result into the web view,
 * then installs SurveyView$2$8$1 as the web view's chrome client to track load progress.
 */
package com.pollfish.bridge;

class SurveyView$2$8 implements Runnable {

    final SurveyView$2 outer;
    final String json;

    SurveyView$2$8(final SurveyView$2 outer, final String json) {
        this.outer = outer;
        this.json = json;
    }

    public void run() {
        // Any failure is swallowed, and if the load fails the chrome client is not installed.
        try {
            String s = outer.surveyView.parseSurveyJson(json);
            SurveyView.getWebView(outer.surveyView).load(s);
            SurveyView.getWebView(outer.surveyView).setWebChromeClient(new SurveyView$2$8$1(this));
        }
        catch (Exception e) {}
    }
}
