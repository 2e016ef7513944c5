/*
 * Manages one AVID ad session for an ad activity, in one of two modes fixed at construction. With
 * native video, a managed video session is created on the web view's message queue, and the
 * playback events (start, pause, resume, click, completion, stop) are reported to it. Otherwise a
 * plain video ad session is created at once, and it gets a deferred ready event and an end call.
 * Every method after startiASSession does nothing unless that call enabled the feature, so
 * startiASSession must come first.
 */
package com.pelmevex.android.viewability;

import com.integralads.avid.library.pelmevex.session.AvidAdSessionManager;
import com.integralads.avid.library.pelmevex.session.AvidManagedVideoAdSession;
import com.integralads.avid.library.pelmevex.session.AvidVideoAdSession;
import com.integralads.avid.library.pelmevex.session.ExternalAvidAdSessionContext;
import com.pelmevex.android.core.AdViewActivity;

public class iAS {

    /**
     * Chooses the mode: when true, only avidManagedVideoAdSession is used, and when false, only
     * avidVideoAdSession is.
     */
    private boolean isNativeVideo;
    /**
     * Latches after the first video start, so iAsVideoStartedEvent reports at most once for each
     * instance.
     */
    private boolean videoStarted;
    /**
     * Set only through isiASEnabled; it guards every event and stop method.
     */
    private boolean isEnabled;

    private AvidManagedVideoAdSession avidManagedVideoAdSession;
    private AvidVideoAdSession avidVideoAdSession;
    private AdViewActivity adViewActivity;

    public iAS(AdViewActivity adViewActivity, boolean isNativeVideo)
    {
        this.adViewActivity = adViewActivity;
        this.isNativeVideo = isNativeVideo;
    }

    /**
     * Stores the value as well as returning it, so passing false here turns off all later calls on
     * this object.
     */
    public boolean isiASEnabled(boolean serverValue)
    {
        isEnabled = serverValue;

        return isEnabled;
    }

    public void startiASSession(boolean serverValue)
    {
        try {
            if(isiASEnabled(serverValue)) {

                // Both session types are created from the same context, which is built from a
                // fixed version string and a true flag.
                final ExternalAvidAdSessionContext avidAdSessionContext = new ExternalAvidAdSessionContext("1.8.3001", true);

                if (isNativeVideo) {

                    // Creation is posted rather than run inline, so the managed session field
                    // stays null until the web view runs this task. Later posted events queue
                    // behind it.
                    adViewActivity.getWebView().post(new Runnable() {
                        @Override
                        public void run() {
                            // The managed session is created with the application context, while
                            // the other mode uses the activity itself.
                            avidManagedVideoAdSession = AvidAdSessionManager.startAvidManagedVideoAdSession(adViewActivity.getApplicationContext(), avidAdSessionContext);

                            //Registers the web view as the ad view for IAS.
                            avidManagedVideoAdSession.registerAdView(adViewActivity.getWebView(), adViewActivity);

                            avidManagedVideoAdSession.getAvidVideoPlaybackListener().recordAdLoadedEvent(); //Describes the impression as load
                            avidManagedVideoAdSession.getAvidVideoPlaybackListener().recordAdStartedEvent(); //Describes the impression as start

                        }
                    });

                } else {

                    // In this mode the session is created synchronously on the calling thread.
                    avidVideoAdSession = AvidAdSessionManager.startAvidVideoAdSession(adViewActivity, avidAdSessionContext);

                    avidVideoAdSession.registerAdView(adViewActivity.getWebView(), adViewActivity); //registers the web view as the ad view on IAS

                    // Registers the activity's relative layout as a friendly obstruction over the
                    // registered web view.
                    avidVideoAdSession.registerFriendlyObstruction(adViewActivity.getRelativeLayout());

                }

            }
        }catch (Exception ex){}

    }

    public void recordOptIn()
    {
        if(isEnabled) {

            try {

                // The null check runs on the UI thread because the session exists only if
                // startiASSession took the non-native path and did not throw first.
                adViewActivity.runOnUiThread(new Runnable() {
                    public void run() {

                        if (avidVideoAdSession != null)
                            avidVideoAdSession.getAvidDeferredAdSessionListener().recordReadyEvent(); //Notify IAS that the deferred session is ready

                    }
                });

            } catch (Exception ex) {
            }
        }
    }

    public void stopiASSession()
    {

        if(isEnabled) {

            try {

                if (isNativeVideo) {

                    // This task is posted after the creation task on the same queue, so it runs
                    // after the session has been assigned.
                    adViewActivity.getWebView().post(new Runnable() {
                        @Override
                        public void run() {

                            avidManagedVideoAdSession.getAvidVideoPlaybackListener().recordAdStoppedEvent(); //Describes the impression as stopped
                            avidManagedVideoAdSession.getAvidVideoPlaybackListener().recordAdUserCloseEvent();
                            // The stopped and user-close events are recorded before the session
                            // ends, since nothing can be recorded once it has ended.
                            avidManagedVideoAdSession.endSession();

                        }
                    });

                } else {

                    adViewActivity.getWebView().post(new Runnable() {
                        @Override
                        public void run() {

                            if (avidVideoAdSession != null) {

                                avidVideoAdSession.endSession(); //End the session on IAS

                            }
                        }
                    });
                }

            } catch (Exception ex) {
            }
        }
    }

    public void iASResumeEvent() {

        if(isEnabled && isNativeVideo) {

            try {

                // Unlike the other events, this one is not posted. It runs at once on the calling
                // thread, so it can run before any tasks still waiting on the queue.
                avidManagedVideoAdSession.getAvidVideoPlaybackListener().recordAdPlayingEvent();

            } catch (Exception ex) {
            }
        }
    }

    public void iASPauseEvent() {

        if(isEnabled && isNativeVideo) {

            try {

                adViewActivity.getWebView().post(new Runnable() {
                    @Override
                    public void run() {

                        if (avidManagedVideoAdSession.getAvidVideoPlaybackListener() != null)
                            avidManagedVideoAdSession.getAvidVideoPlaybackListener().recordAdPausedEvent();

                    }
                });

            } catch (Exception ex) {
            }
        }
    }

    public void iAsVideoStartedEvent() {

        if(isEnabled && !videoStarted && isNativeVideo) {

            try {

                // The flag is set before posting, so a second call made before the task runs is
                // still ignored.
                videoStarted = true;

                adViewActivity.getWebView().post(new Runnable() {
                    @Override
                    public void run() {

                        avidManagedVideoAdSession.getAvidVideoPlaybackListener().recordAdVideoStartEvent(); //Describes the video as started
                    }
                });

            } catch (Exception ex) {
            }
        }
    }

    public void iASClickEvent() {

        if(isEnabled && isNativeVideo) {

            try {

                adViewActivity.getWebView().post(new Runnable() {
                    @Override
                    public void run() {

                        avidManagedVideoAdSession.getAvidVideoPlaybackListener().recordAdClickThruEvent(); //click

                    }
                });

            } catch (Exception ex) {
            }
        }
    }

    public void iASCompletionEvent() {

        if(isEnabled && isNativeVideo) {

            try {

                adViewActivity.getWebView().post(new Runnable() {
                    @Override
                    public void run() {

                        // Completion is not latched the way video start is, so each call records
                        // another complete event.
                        avidManagedVideoAdSession.getAvidVideoPlaybackListener().recordAdCompleteEvent(); //Describes the impression as complete
                    }
                });

            } catch (Exception ex) {
            }
        }
    }

}
