/*
 * Each setTargeting call from JavaScript stores the targeting and then asks the survey server for
 * a survey on the UI thread. The first request builds the survey view once, attaches it over the
 * activity's content and resends queued posts; later requests reuse that view and its config. The
 * server's answer comes back through onResponse, which hands survey data to the view. The view's
 * listener callbacks then become survey events, carrying the reward when survey info is given.
 */
package com.solravel.surveys;

import android.app.Activity;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

import com.solravel.R;
import com.solravel.ads.AdEmitter;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.bridge.WritableNativeMap;
import com.pollfish.bridge.SurveyView;
import com.pollfish.classes.ClientConfig;
import com.pollfish.classes.SurveyData;
import com.pollfish.classes.SurveyInfo;
import com.pollfish.constants.Position;
import com.pollfish.interfaces.PollfishClosedListener;
import com.pollfish.interfaces.PollfishCompletedSurveyListener;
import com.pollfish.interfaces.PollfishOpenedListener;
import com.pollfish.interfaces.PollfishReceivedSurveyListener;
import com.pollfish.interfaces.PollfishSurveyNotAvailableListener;
import com.pollfish.interfaces.PollfishUserNotEligibleListener;
import com.pollfish.interfaces.PollfishUserRejectedSurveyListener;
import com.pollfish.interfaces.SurveyCallbacks;
import com.pollfish.queue.QueueSendTask;
import com.pollfish.queue.SurveyRequestTask;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Locale;

/*
 Pollfish survey panel for Android: the panel sits on MainActivity and its listeners become the
 SurveyModule events.

 ----------------------------------------------------------------------------*/

public class PFSurveyManager extends SurveyModule implements SurveyCallbacks.ResponseListener, SurveyCallbacks.SurveyDataSource,
        PollfishReceivedSurveyListener, PollfishCompletedSurveyListener, PollfishOpenedListener, PollfishClosedListener,
        PollfishSurveyNotAvailableListener, PollfishUserNotEligibleListener, PollfishUserRejectedSurveyListener {

    /**
     * The name JavaScript uses to find this module.
     */
    private static final String REACT_CLASS = "PFSurveyManagerAndroid";
    /**
     * Appended to the server base URL for survey requests, and matched in onResponse to pick out
     * their answers.
     */
    private static final String REGISTER_PATH = "/v2/device/register";
    /**
     * Null until the first request creates it; that null is what tells requestSurvey to build the
     * view, and after that it is kept.
     */
    private SurveyView mSurveyView;
    /**
     * Built together with mSurveyView and reused by every later request task.
     */
    private ClientConfig mConfig;

    public PFSurveyManager(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    protected String getProductShortName() {
        return "pollfish";
    }

    /**
     * Takes the user's targeting and asks the survey server for a survey for that user.
     */
    @Override
    @ReactMethod
    public void setTargeting(ReadableMap param) {
        super.setTargeting(param);
        // The view is created and attached in requestSurvey, and Android views may only be touched
        // on the UI thread.
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                requestSurvey();
            }
        });
    }

    private void requestSurvey() {
        // Requires MainActivity to be the current activity, since getMainActivity gives null for
        // any other.
        Activity activity = getMainActivity();
        String baseUrl = activity.getString(R.string.pollfish_api_base_url);
        int appId = activity.getResources().getInteger(R.integer.pollfish_app_id);
        String apiKey = activity.getString(R.string.pollfish_api_key);
        if (mSurveyView == null) {
            DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
            // The config carries the panel position, the screen size in pixels, the OS release and
            // the device language.
            mConfig = new ClientConfig(Position.BOTTOM_RIGHT, 8, false, new Point(metrics.widthPixels, metrics.heightPixels), Build.VERSION.RELEASE, Locale.getDefault().getLanguage());
            // its first refresh reports a targeting that asks for nothing as no survey
            mSurveyView = new SurveyView(activity, activity, mConfig, false, this, this, this, this, this, this, this, this, this, baseUrl, appId, apiKey, 0, true, false, false, false);
            ((ViewGroup) activity.findViewById(android.R.id.content)).addView(mSurveyView, new ViewGroup.LayoutParams(-1, -1));
            mSurveyView.initialize();
            // mDidInitialize is a SurveyModule field, set once the view exists and is initialised.
            mDidInitialize = true;
            // posts that failed before are sent again
            new QueueSendTask(mConfig, this, null, activity).executeTask(new Void[0]);
        }
        // Built from the targeting the superclass stored, through getSurveyParams.
        HashMap params = getSurveyParams();
        // With empty targeting no request is sent, and the view stays as it is.
        if (params.size() > 0) {
            // The JSON body is the targeting map; this manager is passed as the response listener,
            // so the answer arrives in onResponse.
            new SurveyRequestTask(mConfig, baseUrl + REGISTER_PATH, appId, apiKey, new JSONObject(params), this, activity, false, null, null, null, null, 0, null).executeTask(new Void[0]);
        }
    }

    @Override
    public HashMap getSurveyParams() {
        return getTargetingInfo().toHashMap();
    }

    @Override
    public void onResponse(String url, int status, String response) {
        // Answers to any other URL are ignored, so only the register request drives the events
        // below.
        if (!url.endsWith(REGISTER_PATH)) {
            return;
        }
        try {
            // 200 carries survey data for the view, 204 means there is no survey for this user,
            // and any other status goes to JavaScript as an error with the body.
            if (status == 200) {
                mSurveyView.setSurveyData(new SurveyData(response));
            } else if (status == 204) {
                // A 204 becomes the same not-ready event that the view's own listener sends.
                onPollfishSurveyNotAvailable();
            } else {
                sendSurveyErrorEvent(EVENT_SURVEY_ERROR, status, response);
            }
        } catch (Exception e) {
            // A failure while building or setting the survey data is reported as an error with the
            // original status.
            sendSurveyErrorEvent(EVENT_SURVEY_ERROR, status, e.getMessage());
        }
    }

    /**
     * A null action comes from the survey page being dismissed: the panel closes.
     */
    @Override
    public void onSurveyAction(String action, String title, String message, String cancel, String ok, String redirectURL) {
        if (action == null) {
            mSurveyView.hideSurvey(true, true);
        } else {
            // Any other action goes on to the survey view unchanged.
            mSurveyView.onSurveyAction(action, title, message, cancel, ok, redirectURL);
        }
    }

    private WritableNativeMap reward(SurveyInfo surveyInfo) {
        // Events without survey info carry no reward map.
        if (surveyInfo == null) {
            return null;
        }
        WritableNativeMap reward = new WritableNativeMap();
        reward.putString(AdEmitter.REWARD_KEY_CURRENCY, surveyInfo.getRewardName());
        // The reward name is sent as the currency and its value as an integer amount.
        reward.putInt(AdEmitter.REWARD_KEY_AMOUNT, surveyInfo.getRewardValue());
        return reward;
    }

    @Override
    public void onPollfishSurveyReceived(SurveyInfo surveyInfo) {
        sendSurveyEvent(EVENT_SURVEY_RECEIVED, reward(surveyInfo));
    }

    @Override
    public void onPollfishOpened() {
        // The panel callbacks map to events: opened becomes started, closed becomes dismissed, not
        // eligible becomes skipped, and rejected becomes cancelled.
        sendSurveyEvent(EVENT_SURVEY_STARTED);
    }

    @Override
    public void onPollfishSurveyCompleted(SurveyInfo surveyInfo) {
        sendSurveyEvent(EVENT_SURVEY_COMPLETED, reward(surveyInfo));
    }

    @Override
    public void onPollfishClosed() {
        sendSurveyEvent(EVENT_SURVEY_DISMISSED);
    }

    @Override
    public void onPollfishSurveyNotAvailable() {
        sendSurveyEvent(EVENT_SURVEY_NOTREADY);
    }

    @Override
    public void onUserNotEligible() {
        sendSurveyEvent(EVENT_SURVEY_SKIPPED);
    }

    @Override
    public void onUserRejectedSurvey() {
        sendSurveyEvent(EVENT_SURVEY_CANCELLED);
    }
}
