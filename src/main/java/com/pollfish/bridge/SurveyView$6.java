/*
 * Starts polling only while the view has no params. A new Timer runs SurveyView$6$1 at once and
 * then every 500 ms until the task cancels it.
 */
package com.pollfish.bridge;

import java.util.Timer;

class SurveyView$6 implements Runnable {

	final SurveyView surveyView;

	SurveyView$6(SurveyView paramSurveyView) {
		this.surveyView = paramSurveyView;
	}

	@Override
	public void run() {
		try {
			if (surveyView.getParams() == null) {
				Timer localTimer = new Timer();
				localTimer.schedule(new SurveyView$6$1(this, localTimer), 0, 500L);
			}
		} catch (Exception localException1) {
		}
	}
}
