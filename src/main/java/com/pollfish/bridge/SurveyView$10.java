/*
 * Runnable that calls onPollfishOpened on the listener that SurveyView.getOpenedListener returns
 * for the SurveyView it holds.
 */
package com.pollfish.bridge;

class SurveyView$10 implements Runnable {

    final SurveyView surveyView;

    SurveyView$10(final SurveyView surveyView) {
        this.surveyView = surveyView;
    }

    public void run() {
        
        SurveyView.getOpenedListener(surveyView).onPollfishOpened();
    }
}
