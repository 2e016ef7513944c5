/*
 * Click listener for the redirect dialog's secondary button: it dismisses the stored dialog, loads
 * the captured url into the web view, then calls updateLayoutParams(true).
 */
package com.pollfish.bridge;

import android.view.View;

class SurveyView$13$1$2 implements View.OnClickListener {

    final SurveyView$13$1 outer;

    SurveyView$13$1$2(final SurveyView$13$1 outer) {
        this.outer = outer;
    }

    public void onClick(View v) {

        if (SurveyView.getRedirectDialog(outer.outer.surveyView) != null)
            SurveyView.getRedirectDialog(outer.outer.surveyView).dismiss();

        // The load is skipped when the web view or the url is null, but the layout update below
        // still runs.
        if (SurveyView.getWebView(outer.outer.surveyView) != null && outer.outer.url != null)
            SurveyView.getWebView(outer.outer.surveyView).load(outer.outer.url);
        outer.outer.surveyView.updateLayoutParams(true);
    }
}
