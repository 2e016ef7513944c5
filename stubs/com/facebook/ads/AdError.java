// Stand-in for Audience Network's AdError: the error code and message handed to onError.
package com.facebook.ads;

public class AdError {

    public static final AdError NETWORK_ERROR = new AdError(1000, "Network Error");

    private final int mErrorCode;
    private final String mErrorMessage;

    public AdError(int errorCode, String errorMessage) {
        mErrorCode = errorCode;
        mErrorMessage = errorMessage;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }
}
