/*
 * Declares the contract between the survey page and the panel: page-to-native calls as methods,
 * plus two nested interfaces for server answers and request parameters. Where a call needs
 * structure it passes JSON as a String, as updatePosition and onSurveyCompleted do.
 */
package com.pollfish.interfaces;

import java.util.HashMap;

/**
 * The calls a survey page makes on the panel through its JavaScript bridge.
 */
public interface SurveyCallbacks {

    /**
     * Receives the panel's close actions and the answers of the survey server.
     */
    interface ResponseListener {
        void onSurveyAction(String action, String title, String message, String cancel, String ok, String redirectURL);

        /**
         * status is the HTTP code, or -1 when no code was obtained, as SurveyRequestTask reports
         * it. In that case response may be null.
         */
        void onResponse(String url, int status, String response);
    }

    /**
     * Hands the panel the parameters of the survey request: null while not ready, empty when no
     * survey can be asked for.
     */
    interface SurveyDataSource {
        HashMap getSurveyParams();
    }

    void onSurveyLoaded();

    void openUrl(String url);

    void sendRequest(String path, String body);

    void sendJsonRequest(String path, String json, String queueIfFailed);

    void setConfigFlag(boolean flag);

    void onSurveyStarted();

    void onSurveyCompleted(String surveyInfo);

    void sendRequestParts(String path, String data, String extraData);

    void clearQueue();

    void updatePosition(String surveyJson);

    String getSurveyJson();

    void onUserNotEligible();

    String getConfigJson();

    void closeSurvey();

    void onSurveyNotAvailable();

    void onUserRejected();

    void restoreViews();

    void hide();
}
