/*
 * Runnable that calls updateLayoutParams(false) on the SurveyView reached through its outer
 * SurveyView$2.
 */
package com.pollfish.bridge;

class SurveyView$2$15 implements Runnable {

    final SurveyView$2 outer;

    SurveyView$2$15(final SurveyView$2 outer) {
        this.outer = outer;
    }

    public void run() {
        outer.surveyView.updateLayoutParams(false);
    }
}
