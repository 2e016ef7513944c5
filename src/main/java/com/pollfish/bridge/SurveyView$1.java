/*
 * Runnable that, when run, calls initialize on the SurveyView it was built with.
 */
package com.pollfish.bridge;

class SurveyView$1 implements Runnable {

    final SurveyView surveyView;

    SurveyView$1(final SurveyView surveyView) {
        this.surveyView = surveyView;
    }

    public void run() {

        surveyView.initialize();
    }
}
