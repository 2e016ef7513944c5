/*
 * Holds the raw server text for every parsed ad response and declares the Builder contract that
 * turns such text into a response.
 */
package com.dorvofen.advertising.internal;

public class AdResponseBase {

    public interface Builder {
        AdResponseBase buildFromString(String data) throws AdResponseException;
    }

    protected static final String PROP_NAME_ERROR = "error";

    private String mData;

    public AdResponseBase(String data) {
        mData = data;
    }

    @SuppressWarnings("UnusedDeclaration")
    public String getRawData() {
        return mData;
    }

}
