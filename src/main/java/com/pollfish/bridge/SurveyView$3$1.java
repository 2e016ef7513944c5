/*
 * Runnable that hides the outer survey view with hideSurvey(true, true) and swallows any exception
 * that call throws.
 */
package com.pollfish.bridge;

class SurveyView$3$1 implements Runnable {

	final SurveyView$3 clickListener;

	SurveyView$3$1(SurveyView$3 paramSurveyView$3) {
		this.clickListener = paramSurveyView$3;
	}

	@Override
	public void run() {
		try {
			clickListener.surveyView.hideSurvey(true, true);
		} catch (Exception localException) {
		}
	}
}
