/*
 * Runnable that casts the SurveyView's activity to PollfishUserNotEligibleListener and calls
 * onUserNotEligible, so the activity must implement that interface.
 */
package com.pollfish.bridge;

import com.pollfish.interfaces.PollfishUserNotEligibleListener;

class SurveyView$2$4 implements Runnable {

    final SurveyView$2 outer;

    SurveyView$2$4(final SurveyView$2 outer) {
        this.outer = outer;
    }

    public void run() {
        ((PollfishUserNotEligibleListener) SurveyView.getActivity(outer.surveyView)).onUserNotEligible();
    }
}
