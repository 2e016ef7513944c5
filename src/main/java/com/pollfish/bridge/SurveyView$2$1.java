/*
 * Runnable that casts the activity to PollfishReceivedSurveyListener and reports a received
 * survey, passing null in session mode and otherwise the survey info from the SurveyView's config.
 */
package com.pollfish.bridge;

import com.pollfish.interfaces.PollfishReceivedSurveyListener;

class SurveyView$2$1 implements Runnable {

    final SurveyView$2 outer;

    SurveyView$2$1(final SurveyView$2 outer) {
        this.outer = outer;
    }

    public void run() {
        ((PollfishReceivedSurveyListener) SurveyView.getActivity(outer.surveyView)).onPollfishSurveyReceived(outer.surveyView.sessionMode ? null : SurveyView.getSurveyConfig(outer.surveyView).getSurveyInfo());
    }
}
