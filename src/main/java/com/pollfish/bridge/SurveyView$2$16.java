/*
 * Runnable that casts the SurveyView's activity to PollfishUserRejectedSurveyListener and calls
 * onUserRejectedSurvey, so the activity must implement that interface.
 */
package com.pollfish.bridge;

import com.pollfish.interfaces.PollfishUserRejectedSurveyListener;

class SurveyView$2$16 implements Runnable {

    final SurveyView$2 outer;

    SurveyView$2$16(final SurveyView$2 outer) {
        this.outer = outer;
    }

    public void run() {
        ((PollfishUserRejectedSurveyListener) SurveyView.getActivity(outer.surveyView)).onUserRejectedSurvey();
    }

}
