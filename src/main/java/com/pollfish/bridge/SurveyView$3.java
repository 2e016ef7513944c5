/*
 * Click handler that schedules SurveyView$3$1 with zero delay through the application context to
 * hide the survey. A click does nothing when no activity is attached.
 */
package com.pollfish.bridge;

import android.view.View;

import com.pollfish.util.DensityUtils;

class SurveyView$3 implements View.OnClickListener {

	final SurveyView surveyView;

	SurveyView$3(SurveyView paramSurveyView) {
		this.surveyView = paramSurveyView;
	}

	@Override
	public void onClick(View paramView) {
		Runnable local1 = new SurveyView$3$1(this);
		if (SurveyView.getActivity(surveyView) != null)
			DensityUtils.postDelayed(SurveyView.getActivity(surveyView).getApplicationContext(), local1, 0);
	}
}
