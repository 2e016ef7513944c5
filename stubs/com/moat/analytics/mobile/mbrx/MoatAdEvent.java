// Stand-in for the Moat viewability SDK (partner build mbrx): a video event.
package com.moat.analytics.mobile.mbrx;

public class MoatAdEvent {
    final MoatAdEventType type;

    public MoatAdEvent(MoatAdEventType type) {
        this.type = type;
    }
}
