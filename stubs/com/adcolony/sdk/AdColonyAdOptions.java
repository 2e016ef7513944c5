// Stand-in for AdColony's AdColonyAdOptions: the options of one request.
package com.adcolony.sdk;

public class AdColonyAdOptions {

    AdColonyUserMetadata mUserMetadata;

    public AdColonyAdOptions setUserMetadata(AdColonyUserMetadata metadata) {
        mUserMetadata = metadata;
        return this;
    }
}
