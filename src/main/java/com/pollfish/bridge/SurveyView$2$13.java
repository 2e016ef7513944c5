/*
 * Runnable that casts the activity to PollfishCompletedSurveyListener and reports a completed
 * survey. In session mode it passes the SurveyInfo given to its constructor, and otherwise it
 * passes the config's survey info, which may be null.
 */
package com.pollfish.bridge;

import com.pollfish.classes.SurveyInfo;
import com.pollfish.interfaces.PollfishCompletedSurveyListener;

class SurveyView$2$13 implements Runnable {
    final SurveyView$2 outer;

    SurveyView$2$13(final SurveyView$2 outer2, final SurveyInfo surveyInfo) {
        this.outer = outer2;
        this.surveyInfo = surveyInfo;
    }

    final SurveyInfo surveyInfo;

    public void run() {

        ((PollfishCompletedSurveyListener) SurveyView.getActivity(outer.surveyView)).onPollfishSurveyCompleted(outer.surveyView.sessionMode ?
                surveyInfo : (SurveyView.getSurveyConfig(outer.surveyView).getSurveyInfo() != null ? SurveyView.getSurveyConfig(outer.surveyView).getSurveyInfo() : null));
    }
}
