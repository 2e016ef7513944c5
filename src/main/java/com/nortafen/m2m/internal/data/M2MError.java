/*
 * Carries an integer error code and a message and turns them into a nested JSON object under fixed
 * key names.
 */
package com.nortafen.m2m.internal.data;

import org.json.JSONException;
import org.json.JSONObject;

public class M2MError {

    public static final String errorString = "error";

    public static final String errorCodeString = "error_code";

    public static final String errorMessageString = "error_message";

    private int errorCode;

    private String errorMessage;

    public M2MError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    /**
     * new M2MError(404, "x").toJson() yields {"error":{"error_code":404,"error_message":"x"}}; a
     * null message leaves out the error_message key, because org.json put removes a key given
     * null.
     */
    public JSONObject toJson(){

        JSONObject jsonObject = new JSONObject();

        try {

            JSONObject jsonObject1 = new JSONObject();

            jsonObject1.put(errorCodeString, errorCode);

            jsonObject1.put(errorMessageString, errorMessage);

            jsonObject.put(errorString, jsonObject1);

        } catch (JSONException e) {

            e.printStackTrace();
        }

        return jsonObject;
    }

    public String getMessage() {
        return errorMessage;
    }

    public int getCode() {
        return errorCode;
    }
}
