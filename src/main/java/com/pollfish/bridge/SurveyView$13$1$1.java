/*
 * Click listener for the redirect dialog's primary button: it dismisses the dialog stored on the
 * SurveyView, if one is set, and does nothing else.
 */
package com.pollfish.bridge;

import android.view.View;

class SurveyView$13$1$1 implements View.OnClickListener {

    final SurveyView$13$1 outer;

    SurveyView$13$1$1(final SurveyView$13$1 outer) {
        this.outer = outer;
    }

    public void onClick(View v) {

        if (SurveyView.getRedirectDialog(outer.outer.surveyView) != null)
            SurveyView.getRedirectDialog(outer.outer.surveyView).dismiss();

    }
}
