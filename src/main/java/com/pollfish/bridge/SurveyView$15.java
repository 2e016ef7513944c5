/*
 * Runnable that calls onPollfishClosed on the listener that SurveyView.getClosedListener returns
 * for its SurveyView.
 */
package com.pollfish.bridge;

class SurveyView$15 implements Runnable {

    final SurveyView surveyView;

    SurveyView$15(final SurveyView surveyView) {
        this.surveyView = surveyView;
    }

    public void run() {
        SurveyView.getClosedListener(surveyView).onPollfishClosed();
    }
}
