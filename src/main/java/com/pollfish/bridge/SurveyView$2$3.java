/*
 * Runnable that calls updateLayoutParams(false) on the SurveyView held by its SurveyView$2 outer.
 */
package com.pollfish.bridge;

class SurveyView$2$3 implements Runnable {

    final SurveyView$2 outer;

    SurveyView$2$3(final SurveyView$2 outer) {
        this.outer = outer;
    }

    public void run() {
        outer.surveyView.updateLayoutParams(false);
    }
}
