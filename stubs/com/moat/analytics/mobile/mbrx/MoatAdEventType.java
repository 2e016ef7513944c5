// Stand-in for the Moat viewability SDK (partner build mbrx): video event types.
package com.moat.analytics.mobile.mbrx;

public enum MoatAdEventType {
    AD_EVT_COMPLETE
}
