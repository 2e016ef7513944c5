/*
 * Runnable that reports a completed survey to the listener from getCompletedSurveyListener rather
 * than to the activity. In session mode it passes the SurveyInfo given to its constructor, and
 * otherwise it passes the config's survey info.
 */
package com.pollfish.bridge;

import com.pollfish.classes.SurveyInfo;

class SurveyView$2$14 implements Runnable {
    final SurveyView$2 outer;

    SurveyView$2$14(final SurveyView$2 outer2, final SurveyInfo surveyInfo) {
        this.outer = outer2;
        this.surveyInfo = surveyInfo;
    }

    final SurveyInfo surveyInfo;

    public void run() {
        SurveyView.getCompletedSurveyListener(outer.surveyView).onPollfishSurveyCompleted(outer.surveyView.sessionMode ?
                surveyInfo : (SurveyView.getSurveyConfig(outer.surveyView).getSurveyInfo() != null ? SurveyView.getSurveyConfig(outer.surveyView).getSurveyInfo() : null));
    }
}
