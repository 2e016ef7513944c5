/*
 * Runnable that calls hideSurvey(true, true) on the outer SurveyView and swallows any exception it
 * throws.
 */
package com.pollfish.bridge;

class SurveyView$2$12 implements Runnable {

    final SurveyView$2 outer;

    SurveyView$2$12(final SurveyView$2 outer) {
        this.outer = outer;
    }

    public void run() {
        try {
            outer.surveyView.hideSurvey(true, true);
        }
        catch (Exception e) {}
    }
}
