/*
 * Click listener that captures a survey action together with a dialog title, message, button
 * labels and url. On click it posts SurveyView$13$1 through DensityUtils.runDelayed with zero
 * delay, and that runnable reads these fields through its outer reference to choose between the
 * redirect dialog and hiding the survey.
 */
package com.pollfish.bridge;

import android.view.View;

import com.pollfish.util.DensityUtils;

class SurveyView$13 implements View.OnClickListener {
    final SurveyView surveyView;
    final String    primaryLabel;
    final String    secondaryLabel;

    SurveyView$13(final SurveyView surveyView, final String action, final String title, final String message, final String primaryLabel, final String secondaryLabel, final String url) {
        this.surveyView     = surveyView;
        this.primaryLabel   = primaryLabel;
        this.secondaryLabel = secondaryLabel;
        this.action         = action;
        this.title          = title;
        this.message        = message;
        this.url            = url;
    }
    final String    action;
    final String    url;
    final String    title;
    final String    message;

    public void onClick(View view) {
        SurveyView$13$1 delayedClickAction = new SurveyView$13$1(this);

        // Nothing is scheduled when the SurveyView has no activity, so in that case the click has
        // no effect.
        if (SurveyView.getActivity(surveyView) != null) {
            DensityUtils.runDelayed(SurveyView.getActivity(surveyView).getApplicationContext(), delayedClickAction, 0);
        }
    }
}
