/*
 * Click listener that hides the survey with hideSurvey(true, true), but only when the SurveyView
 * has a config and that config enables close on click.
 */
package com.pollfish.bridge;

import android.view.View;

class SurveyView$11 implements View.OnClickListener {

    final SurveyView surveyView;

    SurveyView$11(final SurveyView surveyView) {
        this.surveyView = surveyView;
    }

    public void onClick(View v) {
        // Exceptions from the config check or from hideSurvey are swallowed, so onClick never
        // throws.
        try {
            if (SurveyView.getSurveyConfig(surveyView) != null && SurveyView.getSurveyConfig(surveyView).isCloseOnClickEnabled())
                surveyView.hideSurvey(true, true);
        }
        catch (Exception e) {}
    }
}
