/*
 * Loads the survey content and extras into the web view through loadSurveyWithData, together with
 * the map given at construction. The null checks on the web view and survey data are made both
 * before and inside the try, and any exception from the load is swallowed.
 */
package com.pollfish.bridge;

import java.util.HashMap;

class SurveyView$8 implements Runnable {

	final SurveyView surveyView;
	/**
	 * A raw HashMap passed unchanged to loadSurveyWithData, so its key and value types are not
	 * checked here.
	 */
	final HashMap extraData;

	SurveyView$8(SurveyView paramSurveyView, HashMap paramHashMap) {
		this.surveyView = paramSurveyView;
		this.extraData = paramHashMap;
	}

	@Override
	public void run() {
		if ((SurveyView.getWebView(surveyView) != null)
				&& (SurveyView.getSurveyData(surveyView) != null))
			try {
				if ((SurveyView.getWebView(surveyView) != null)
						&& (SurveyView.getSurveyData(surveyView) != null))
					SurveyView.getWebView(surveyView).loadSurveyWithData(this.extraData,
							SurveyView.getSurveyData(surveyView).getSurveyContent(),
							SurveyView.getSurveyData(surveyView).getSurveyExtras());
			} catch (Exception localException) {
			}
	}
}
