/*
 * Runnable that reports a received survey to the listener from getReceivedSurveyListener, passing
 * null in session mode and otherwise the config's survey info.
 */
package com.pollfish.bridge;

class SurveyView$2$9 implements Runnable {

    final SurveyView$2 outer;

    SurveyView$2$9(final SurveyView$2 outer) {
        this.outer = outer;
    }

    public void run() {
        SurveyView.getReceivedSurveyListener(outer.surveyView).onPollfishSurveyReceived(outer.surveyView.sessionMode ?
                null : SurveyView.getSurveyConfig(outer.surveyView).getSurveyInfo());
    }
}
