/*
 * Runnable that calls onUserNotEligible on the listener that getUserNotEligibleListener returns
 * for the outer SurveyView.
 */
package com.pollfish.bridge;

class SurveyView$2$5 implements Runnable {

    final SurveyView$2 outer;

    SurveyView$2$5(final SurveyView$2 outer) {
        this.outer = outer;
    }

    public void run() {
        SurveyView.getUserNotEligibleListener(outer.surveyView).onUserNotEligible();
    }
}
