/*
 * Loads the survey content and extras into the web view when both the web view and survey data
 * exist. Otherwise it does nothing, and any exception from the load is swallowed.
 */
package com.pollfish.bridge;

class SurveyView$7 implements Runnable {

	final SurveyView surveyView;

	SurveyView$7(SurveyView paramSurveyView) {
		this.surveyView = paramSurveyView;
	}

	@Override
	public void run() {
		if ((SurveyView.getWebView(surveyView) != null)
				&& (SurveyView.getSurveyData(surveyView) != null))
			try {
				SurveyView.getWebView(surveyView).loadSurvey(
						SurveyView.getSurveyData(surveyView).getSurveyContent(),
						SurveyView.getSurveyData(surveyView).getSurveyExtras());
			} catch (Exception localException) {
			}
	}
}
