/*
 * Runnable that tells the outer view's web view to navigate back and swallows any exception,
 * including one from a missing web view.
 */
package com.pollfish.bridge;

class SurveyView$4$1 implements Runnable {

	final SurveyView$4 clickListener;

	SurveyView$4$1(SurveyView$4 paramSurveyView$4) {
		this.clickListener = paramSurveyView$4;
	}

	@Override
	public void run() {
		try {
			SurveyView.getWebView(clickListener.surveyView).navigateBack();
		} catch (Exception localException) {
		}
	}
}
