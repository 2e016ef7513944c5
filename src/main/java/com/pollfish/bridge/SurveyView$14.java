/*
 * Runnable that casts the SurveyView's activity to PollfishClosedListener and calls
 * onPollfishClosed, so the activity must implement that interface.
 */
package com.pollfish.bridge;

import com.pollfish.interfaces.PollfishClosedListener;

class SurveyView$14 implements Runnable {

    final SurveyView surveyView;

    SurveyView$14(final SurveyView surveyView) {
        this.surveyView = surveyView;
    }

    public void run() {
        ((PollfishClosedListener) SurveyView.getActivity(surveyView)).onPollfishClosed();
    }
}
