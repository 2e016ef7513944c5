/*
 * Lists the ad events the SDK tracks and reports, each with the name it is sent and logged under.
 */
package com.garleno.sdk.net.model;

/**
 * The events of an ad the SDK reports, with their names.
 */
public enum SdkEvent {
    Impression("impression"),
    Start("start"),
    FirstQuartile("firstQuartile"),
    MidPoint("midpoint"),
    ThirdQuartile("thirdQuartile"),
    Complete("complete"),
    Pause("pause"),
    Resume("resume"),
    Mute("mute"),
    UnMute("unmute"),
    Skip("skip"),
    Error("error");

    /**
     * The lowercase name that EventDispatcher logs, such as "firstQuartile" for FirstQuartile.
     */
    private final String event;

    SdkEvent(String event) {
        this.event = event;
    }

    public String getEvent() {
        return event;
    }
}
