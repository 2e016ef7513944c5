/*
 * Runnable that calls refreshSurvey on the SurveyView held by its SurveyView$2 outer.
 */
package com.pollfish.bridge;

class SurveyView$2$10 implements Runnable {

    final SurveyView$2 outer;

    SurveyView$2$10(final SurveyView$2 outer) {
        this.outer = outer;
    }

    public void run() {
        outer.surveyView.refreshSurvey();
    }
}
