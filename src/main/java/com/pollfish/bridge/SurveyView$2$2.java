/*
 * Runnable that calls onUserRejectedSurvey on the listener that getUserRejectedSurveyListener
 * returns for the outer SurveyView.
 */
package com.pollfish.bridge;

class SurveyView$2$2 implements Runnable {

    final SurveyView$2 outer;

    SurveyView$2$2(final SurveyView$2 outer) {
        this.outer = outer;
    }

    public void run() {
        SurveyView.getUserRejectedSurveyListener(outer.surveyView).onUserRejectedSurvey();
    }
}
