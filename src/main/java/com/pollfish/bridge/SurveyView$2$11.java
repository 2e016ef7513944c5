/*
 * Runnable that calls hideAll(true) on the SurveyView reached through its SurveyView$2 outer.
 */
package com.pollfish.bridge;

class SurveyView$2$11 implements Runnable {

    final SurveyView$2 outer;

    SurveyView$2$11(final SurveyView$2 outer) {
        this.outer = outer;
    }

    public void run() {
        outer.surveyView.hideAll(true);
    }
}
