/*
 * Follows the web client's fullscreen changes. Entering fullscreen disables the view and its
 * invite button and makes the web view INVISIBLE (4). Leaving re-enables both and makes the web
 * view VISIBLE (0).
 */
package com.pollfish.bridge;

import com.pollfish.web.SurveyChromeClient;

class SurveyView$5 implements SurveyChromeClient.FullscreenListener {

	final SurveyView surveyView;

	SurveyView$5(SurveyView paramSurveyView) {
		this.surveyView = paramSurveyView;
	}

	@Override
	public void onFullscreenChanged(boolean paramBoolean) {
		if (paramBoolean) {
			surveyView.setEnabled(false);
			SurveyView.getInviteButton(surveyView).setEnabled(false);
			SurveyView.getWebView(surveyView).setVisibility(4);
		} else {
			surveyView.setEnabled(true);
			SurveyView.getInviteButton(surveyView).setEnabled(true);
			SurveyView.getWebView(surveyView).setVisibility(0);
		}
	}
}
