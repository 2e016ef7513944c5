/*
 * Timer task that raises the view's progress on each run and then checks whether to stop. When it
 * stops, it cancels its own timer and sets the view's state to 0, and an exception during the
 * check stops it the same way.
 */
package com.pollfish.bridge;

import java.util.Timer;
import java.util.TimerTask;

class SurveyView$6$1 extends TimerTask {

	final SurveyView$6 owner;
	/**
	 * The timer that runs this task, kept so the task can cancel its own schedule.
	 */
	final Timer timer;

	SurveyView$6$1(SurveyView$6 paramSurveyView$6, Timer paramTimer) {
		this.owner = paramSurveyView$6;
		this.timer = paramTimer;
	}

	// Stops polling once params are available or the counter passes 100
	@Override
	public void run() {
		// Progress rises before the check, so the run that pushes it past 100 is also the one that
		// stops polling.
		SurveyView.updateProgress(owner.surveyView);

		try {
			if ((owner.surveyView.getParams() != null) || (SurveyView.getProgress(owner.surveyView) > 100)) {
				this.timer.cancel();
				SurveyView.setState(owner.surveyView, 0);
			}
		} catch (Exception localException) {
			this.timer.cancel();
			SurveyView.setState(owner.surveyView, 0);
		}
	}
}
