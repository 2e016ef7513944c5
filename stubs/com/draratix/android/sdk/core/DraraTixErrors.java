// Stand-in for the DraraTix SDK's DraraTixErrors: why a placement could not show.
package com.draratix.android.sdk.core;

public enum DraraTixErrors {
    AD_NOT_AVAILABLE
}
