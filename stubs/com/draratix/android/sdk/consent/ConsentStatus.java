// Stand-in for the DraraTix SDK's ConsentStatus.
package com.draratix.android.sdk.consent;

public enum ConsentStatus {
    CONSENT_STATUS_UNKNOWN
}
