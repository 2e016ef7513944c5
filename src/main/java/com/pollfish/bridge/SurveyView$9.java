/*
 * Runnable that calls onPollfishOpened on the view's activity. The activity must implement
 * PollfishOpenedListener, or the cast throws a ClassCastException that is not caught here.
 */
package com.pollfish.bridge;

import com.pollfish.interfaces.PollfishOpenedListener;

class SurveyView$9 implements Runnable {

	final SurveyView surveyView;

	SurveyView$9(SurveyView paramSurveyView) {
		this.surveyView = paramSurveyView;
	}

	@Override
	public void run() {
		((PollfishOpenedListener) SurveyView.getActivity(surveyView)).onPollfishOpened();
	}
}
