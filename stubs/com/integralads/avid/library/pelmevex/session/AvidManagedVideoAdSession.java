// Stand-in for the IAS Avid measurement SDK (pelmevex build): a session measuring a native video ad.
package com.integralads.avid.library.pelmevex.session;

public class AvidManagedVideoAdSession extends AvidVideoAdSession {

    AvidManagedVideoAdSession(ExternalAvidAdSessionContext context) {
        super(context);
    }

    public AvidVideoPlaybackListener getAvidVideoPlaybackListener() {
        return new AvidVideoPlaybackListener();
    }

    public class AvidVideoPlaybackListener {
        public void recordAdLoadedEvent() { record("loaded"); }
        public void recordAdStartedEvent() { record("started"); }
        public void recordAdStoppedEvent() { record("stopped"); }
        public void recordAdUserCloseEvent() { record("user close"); }
        public void recordAdPlayingEvent() { record("playing"); }
        public void recordAdPausedEvent() { record("paused"); }
        public void recordAdVideoStartEvent() { record("video start"); }
        public void recordAdClickThruEvent() { record("click"); }
        public void recordAdCompleteEvent() { record("complete"); }
    }
}
