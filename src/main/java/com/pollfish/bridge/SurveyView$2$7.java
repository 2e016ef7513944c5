/*
 * Runnable that calls hideSurvey(true, false) on the outer SurveyView and swallows any exception;
 * unlike SurveyView$2$12, its second argument is false.
 */
package com.pollfish.bridge;

class SurveyView$2$7 implements Runnable {

    final SurveyView$2 outer;

    SurveyView$2$7(final SurveyView$2 outer) {
        this.outer = outer;
    }

    public void run() {
        try {
            outer.surveyView.hideSurvey(true, false);
        }
        catch (Exception e) {}
    }
}
