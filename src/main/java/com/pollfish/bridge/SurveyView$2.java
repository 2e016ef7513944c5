/*
 * Implements the survey callbacks for one SurveyView, letting the survey page drive the native
 * view, send network requests and report outcomes to the host app. Every callback except hide
 * first clears the view's hidden flag through SurveyView.setHidden, and only hide sets it. The
 * outcome callbacks choose a listener: the hosting activity if it implements the matching listener
 * interface, else a listener stored on the view. Request callbacks build a SurveyRequestTask aimed
 * at the host plus a path and skip it while the view is in test mode. Most bodies swallow
 * exceptions, so a failure leaves things silently unchanged.
 */
package com.pollfish.bridge;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.pollfish.queue.QueueDeleteTask;
import com.pollfish.queue.SurveyRequestTask;
import com.pollfish.classes.SurveyInfo;
import com.pollfish.constants.Position;
import com.pollfish.util.DensityUtils;
import com.pollfish.interfaces.PollfishCompletedSurveyListener;
import com.pollfish.interfaces.PollfishReceivedSurveyListener;
import com.pollfish.interfaces.PollfishSurveyNotAvailableListener;
import com.pollfish.interfaces.PollfishUserNotEligibleListener;
import com.pollfish.interfaces.PollfishUserRejectedSurveyListener;
import com.pollfish.interfaces.SurveyCallbacks;
import com.safedk.android.analytics.brandsafety.BrandSafetyUtils;
import com.safedk.android.internal.partials.PollfishCameraBridge;
import com.safedk.android.internal.partials.PollfishThreadBridge;
import com.safedk.android.utils.Logger;

import org.json.JSONObject;

class SurveyView$2 implements SurveyCallbacks {

	final SurveyView surveyView;

	SurveyView$2(SurveyView paramSurveyView) {
		this.surveyView = paramSurveyView;
	}

	@Override
	public void onSurveyLoaded() {
		SurveyView.setHidden(surveyView, false);
		SurveyView.hideAll(surveyView, true);

		// The activity-as-listener branch is checked first, and both branches need received survey
		// data. If neither matches, no one is told. Any exception is swallowed so the posting step
		// below still runs.
		try {
			if ((SurveyView.getActivity(surveyView) != null)
					&& (SurveyView.getSurveyData(surveyView).getReceivedSurvey() != null)
					&& ((SurveyView.getActivity(surveyView) instanceof PollfishReceivedSurveyListener))) {
				SurveyView.getActivity(surveyView).runOnUiThread(new SurveyView$2$1(this));
			} else if ((SurveyView.getReceivedListener(surveyView) != null)
					&& (SurveyView.getSurveyData(surveyView) != null)
					&& (SurveyView.getSurveyData(surveyView).getReceivedSurvey() != null)
					&& (SurveyView.getActivity(surveyView) != null)) {
				SurveyView.getActivity(surveyView).runOnUiThread(new SurveyView$2$9(this));
			}
		} catch (Exception localException1) {
		}

		try {
			Runnable localRunnable;
			// Posts a follow-up runnable with zero delay, using the application context off the
			// main thread and the activity itself on it. The return skips the post when no
			// activity is attached.
			if (!SurveyView.isMainThread()) {
				localRunnable = new SurveyView$2$10(this);
				if (SurveyView.getActivity(surveyView) == null) {
					return;
				}

				DensityUtils.postDelayed(SurveyView.getActivity(surveyView)
						.getApplicationContext(), localRunnable, 0);
			} else {
				localRunnable = new SurveyView$2$11(this);
				if (SurveyView.getActivity(surveyView) == null) {
					return;
				}

				DensityUtils.postDelayed(SurveyView.getActivity(surveyView), localRunnable, 0);
			}
		} catch (Exception localException2) {
		}
	}

	@Override
	public void openUrl(String paramString) {
		SurveyView.setHidden(surveyView, false);

		if ((!paramString.startsWith("http://"))
				&& (!paramString.startsWith("https://")))
			paramString = "http://" + paramString;
		try {
			// An ACTION_VIEW intent lets the system choose an app for the address. Any exception,
			// including one from a missing activity, is swallowed.
			Intent localIntent = new Intent(
					"android.intent.action.VIEW",
					Uri.parse(paramString));
			safedk_Activity_startActivity(SurveyView.getActivity(surveyView), localIntent);
		} catch (Exception localException) {
		}
	}

	@Override
	public void sendRequest(String paramString1, String paramString2) {
		SurveyView.setHidden(surveyView, false);

		// Sends only when the second string is non-empty and the view is not in test mode. The
		// argument that sendJsonRequest fills with a JSONObject is null here.
		if ((paramString2 != null) && (paramString2.length() >= 1)
				&& (!surveyView.isTest))
			new SurveyRequestTask(SurveyView.getConfig(surveyView), SurveyView.getHost()
					+ paramString1, SurveyView.getAppId(), SurveyView.getSessionMode(), null,
					SurveyView.getEventHandler(surveyView), SurveyView.getActivity(surveyView), false, null,
					null, paramString2, null, SurveyView.getUserId(surveyView), null).executeTask(new Void[0]);
	}

	@Override
	public void sendJsonRequest(String paramString1, String paramString2,
			String paramString3) {
		SurveyView.setHidden(surveyView, false);

		try {
			// A malformed JSON string throws here, and the whole request is dropped silently.
			JSONObject localJSONObject = new JSONObject(paramString2);
			boolean bool = false;

			// Boolean.valueOf gives true only for "true" in any case. Null or any other text
			// leaves the flag false, the value the other request callbacks always pass in this
			// position.
			if (paramString3 != null)
				try {
					bool = Boolean.valueOf(paramString3).booleanValue();
				} catch (Exception localException2) {
					bool = false;
				}

			if (!surveyView.isTest)
				new SurveyRequestTask(SurveyView.getConfig(surveyView), SurveyView.getHost()
						+ paramString1, SurveyView.getAppId(), SurveyView.getSessionMode(),
						localJSONObject, SurveyView.getEventHandler(surveyView),
						SurveyView.getActivity(surveyView), bool, null, null, null, null,
						SurveyView.getUserId(surveyView), null).executeTask(new Void[0]);
		} catch (Exception localException1) {
		}
	}

	@Override
	public void setConfigFlag(boolean paramBoolean) {
		SurveyView.setHidden(surveyView, false);

		// Ignored when no config is attached.
		if (SurveyView.getConfig(surveyView) != null)
			SurveyView.getConfig(surveyView).setFlag(paramBoolean);
	}

	@Override
	public void onSurveyStarted() {
		SurveyView.setHidden(surveyView, false);

		Runnable localRunnable = new SurveyView$2$12(this);

		// Dropped when no activity is attached.
		if (SurveyView.getActivity(surveyView) != null)
			DensityUtils.postDelayed(SurveyView.getActivity(surveyView)
					.getApplicationContext(), localRunnable, 0);
	}

	@Override
	public void onSurveyCompleted(String paramString) {
		SurveyView.setHidden(surveyView, false);
		SurveyInfo localSurveyInfo = null;
		// A null result string still reaches the listeners below, with a null SurveyInfo.
		if (paramString != null) {
			// Fields that are missing or unreadable keep these defaults
			int price = 0;
			int lengthOfInterview = -1;
			int incidenceRate = -1;
			String surveyClass = null;
			String rewardName = null;
			int rewardValue = -1;
			try {
				// If the string is not valid JSON, every field keeps its default and a SurveyInfo
				// is still built from them.
				JSONObject localJSONObject = new JSONObject(paramString);
				try {
					price = localJSONObject.getInt("survey_price");
				} catch (Exception localException) {
				}
				try {
					lengthOfInterview = localJSONObject.getInt("survey_loi");
				} catch (Exception localException) {
					lengthOfInterview = -1;
				}
				try {
					incidenceRate = localJSONObject.getInt("survey_ir");
				} catch (Exception localException) {
				}
				try {
					surveyClass = localJSONObject.getString("survey_class");
				} catch (Exception localException) {
				}
				try {
					rewardName = localJSONObject.getString("reward_name");
				} catch (Exception localException) {
				}
				try {
					rewardValue = localJSONObject.getInt("reward_value");
				} catch (Exception localException) {
				}
			} catch (Exception localException) {
			}
			try {
				// The argument order is price, incidence rate, length of interview, class, reward
				// name, reward value. If the constructor fails, the method returns without
				// notifying anyone or marking the survey finished.
				localSurveyInfo = new SurveyInfo(price, incidenceRate, lengthOfInterview,
						surveyClass, rewardName, rewardValue);
			} catch (Exception localException) {
				return;
			}
		}
		try {
			if ((SurveyView.getActivity(surveyView) != null)
					&& ((SurveyView.getActivity(surveyView) instanceof PollfishCompletedSurveyListener)))
				SurveyView.getActivity(surveyView).runOnUiThread(
						new SurveyView$2$13(this, localSurveyInfo));
			else if ((SurveyView.getCompletedListener(surveyView) != null)
					&& (SurveyView.getActivity(surveyView) != null))
				SurveyView.getActivity(surveyView).runOnUiThread(
						new SurveyView$2$14(this, localSurveyInfo));
			// In session mode the survey data is not marked finished. The runnable below is posted
			// in both modes.
			if (!surveyView.sessionMode)
				SurveyView.getSurveyData(surveyView).setFinished(true);
			surveyView.post(new SurveyView$2$15(this));
		} catch (Exception localException) {
		}
	}

	@Override
	public void sendRequestParts(String paramString1, String paramString2,
			String paramString3) {
		SurveyView.setHidden(surveyView, false);

		// Returns only when both parts are null or empty.
		if (((paramString2 == null) || (paramString2.length() < 1))
				&& ((paramString3 == null) || (paramString3.length() < 1)))
			return;
		if (!surveyView.isTest)
			new SurveyRequestTask(SurveyView.getConfig(surveyView), SurveyView.getHost()
					+ paramString1, SurveyView.getAppId(), SurveyView.getSessionMode(), null,
					SurveyView.getEventHandler(surveyView), SurveyView.getActivity(surveyView), false,
					null, null,
					(paramString2 != null) && (paramString2.length() > 1) ? paramString2
							: null,
					(paramString3 != null) && (paramString3.length() > 1) ? paramString3
							: null, SurveyView.getUserId(surveyView), null).executeTask(
					new Void[0]);
	}

	@Override
	public void clearQueue() {
		SurveyView.setHidden(surveyView, false);
		// Runs a QueueDeleteTask asynchronously with the activity as its context and does not wait
		// for it.
		PollfishThreadBridge.asyncTaskExecute(new QueueDeleteTask(SurveyView.getActivity(surveyView)), new Void[0]);
	}

	@Override
	public void updatePosition(String paramString) {
		SurveyView.setHidden(surveyView, false);
		// The position string goes to the runnable unchanged. Nothing is posted without an
		// activity.
		Runnable local8 = new SurveyView$2$8(this, paramString);
		if (SurveyView.getActivity(surveyView) != null)
			DensityUtils.postDelayed(SurveyView.getActivity(surveyView)
					.getApplicationContext(), local8, 0);
	}

	@Override
	public String getSurveyJson() {
		SurveyView.setHidden(surveyView, false);

		if (SurveyView.getSurveyData(surveyView) != null)
			return SurveyView.getSurveyData(surveyView).toJson();

		// Returned when there is no survey data.
		return "{}";
	}

	@Override
	public void onUserNotEligible() {
		SurveyView.setHidden(surveyView, false);
		try {
			if ((SurveyView.getActivity(surveyView) != null)
					&& ((SurveyView.getActivity(surveyView) instanceof PollfishUserNotEligibleListener)))
				SurveyView.getActivity(surveyView).runOnUiThread(new SurveyView$2$4(this));
			else if ((SurveyView.getNotEligibleListener(surveyView) != null)
					&& (SurveyView.getActivity(surveyView) != null))
				SurveyView.getActivity(surveyView).runOnUiThread(new SurveyView$2$5(this));

			if (!surveyView.sessionMode)
				SurveyView.getSurveyData(surveyView).setFinished(true);
			surveyView.post(new SurveyView$2$6(this));
		} catch (Exception localException) {
		}
	}

	@Override
	public String getConfigJson() {
		SurveyView.setHidden(surveyView, false);

		if (SurveyView.getConfig(surveyView) != null) {
			// 1 when the configured position is TOP_RIGHT, MIDDLE_RIGHT or BOTTOM_RIGHT, else 0.
			int i = ((SurveyView.getConfig(surveyView).getPosition() == Position.TOP_RIGHT) || (SurveyView.getConfig(
					surveyView).getPosition() == Position.BOTTOM_RIGHT)) || (SurveyView.getConfig(
							surveyView).getPosition() == Position.MIDDLE_RIGHT) ? 1
									: 0;

			boolean bool = false;
			if (SurveyView.getSurveyData(surveyView) != null)
				bool = SurveyView.getSurveyData(surveyView).hasAccepted();
			// Every value, numbers and booleans included, is written as a JSON string. For
			// example, a right-side position with no acceptance yields "position" : "1" and
			// "hasaccepted" : "false". When no survey data exists, hasaccepted is "false".
			return "{\"version\": \"" + SurveyView.getConfig(surveyView).getVersion() + "\", \"language\": \"" + SurveyView.getConfig(surveyView).getLanguage() + "\", \"host\": \"" + SurveyView.getHost() + "\", \"position\" : \"" + i + "\", \"sdk_ver\" : \"24\", \"hasaccepted\" : \"" + bool + "\"}";
		}

		return "{}";
	}

	@Override
	public void closeSurvey() {
		SurveyView.setHidden(surveyView, false);

		try {
			// Marks the survey finished in every mode, unlike onSurveyCompleted and
			// onUserNotEligible. Missing survey data is ignored.
			SurveyView.getSurveyData(surveyView).setFinished(true);
		} catch (Exception localException2) {
		}

		Runnable local7 = new SurveyView$2$7(this);

		if (SurveyView.getActivity(surveyView) != null)
			DensityUtils.postDelayed(SurveyView.getActivity(surveyView)
					.getApplicationContext(), local7, 0);
	}

	@Override
	public void onSurveyNotAvailable() {
		SurveyView.setHidden(surveyView, false);
		try {
			PollfishSurveyNotAvailableListener localPollfishSurveyNotAvailableListener = null;
			// Unlike the other outcome callbacks, the listener runs directly on the calling
			// thread, and the fallback listener needs no attached activity.
			if ((SurveyView.getActivity(surveyView) != null)
					&& ((SurveyView.getActivity(surveyView) instanceof PollfishSurveyNotAvailableListener))) {
				localPollfishSurveyNotAvailableListener = (PollfishSurveyNotAvailableListener) SurveyView.getActivity(surveyView);
			} else if (SurveyView.getFallbackNotAvailableListener(surveyView) != null) {
				localPollfishSurveyNotAvailableListener = SurveyView.getFallbackNotAvailableListener(surveyView);
			} else {
				return;
			}

			localPollfishSurveyNotAvailableListener
					.onPollfishSurveyNotAvailable();
		} catch (Exception localException) {
		}
	}

	@Override
	public void onUserRejected() {
		SurveyView.setHidden(surveyView, false);
		try {
			// Only notifies a listener. Unlike onUserNotEligible, it neither marks the survey
			// finished nor posts to the view.
			if ((SurveyView.getActivity(surveyView) != null)
					&& ((SurveyView.getActivity(surveyView) instanceof PollfishUserRejectedSurveyListener))) {
				SurveyView.getActivity(surveyView).runOnUiThread(new SurveyView$2$16(this));
			} else if ((SurveyView.getRejectedListener(surveyView) != null)
					&& (SurveyView.getActivity(surveyView) != null))
				SurveyView.getActivity(surveyView).runOnUiThread(new SurveyView$2$2(this));
		} catch (Exception localException) {
		}
	}

	@Override
	public void restoreViews() {
		SurveyView.setHidden(surveyView, false);
		surveyView.post(new SurveyView$2$3(this));
	}

	@Override
	public void hide() {
		// This is the only callback that sets the hidden flag.
		SurveyView.setHidden(surveyView, true);
	}

	/**
	 * Logs the call before the null check, so a null intent is still logged but goes no further.
	 * Otherwise the intent is passed to detectAdClick and then started through
	 * PollfishCameraBridge with the given context.
	 */
	public static void safedk_Activity_startActivity(Context context, Intent intent) {
		Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
		if (intent == null) {
			return;
		}
		BrandSafetyUtils.detectAdClick(intent, "com.pollfish");
		PollfishCameraBridge.activityStartActivity(context, intent);
	}
}
