/*
 * Tracks one ad request from creation to completion and turns its outcome into single-use
 * JavaScript callbacks. AdModule creates an instance, calls request() to start a timeout and
 * attaches onResolve and onReject. resolve or reject then fires one of them once and clears both,
 * while a reject that arrives before they are attached is kept in earlyRejectReason. The public
 * status flags record the ad's progress, and isReady, isDegenerate, isCompleted and isOutOfService
 * read them to decide whether the ad stays queued. onShowDecision is answered separately, by
 * showSucceeded or showFailed.
 */
package com.solravel.ads;

import android.util.Log;

import com.solravel.util.Utils;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public abstract class AdInstance {

    private static final String TAG = "AdInstance";

    /**
     * Both values are in milliseconds: 4,000 ms before an unloaded request is rejected, and
     * 7,200,000 ms after creation before isDegenerate treats the ad as expired.
     */
    private static final int
        REJECT_TIMEOUT = 4 * 1000,
        MAX_REQUEST_AGE = 2 * 60 * 60 * 1000; // 2 hours

    public static final String
        REJECT_REASON_NOTREADY = "not available",
        REJECT_REASON_NO_NETWORK = "no network",
        REJECT_REASON_FAIL = "failed",
        REJECT_REASON_NOFILL = "no fill",
        REJECT_REASON_MISSINGUNIT = "missing placement",
        REJECT_REASON_REJECTEDUNIT = "rejected placement",
        REJECT_REASON_NOADAPTER = "missing adapter",
        REJECT_REASON_REMOVE = "removed",
        REJECT_REASON_SHOWING = "is showing",
        REJECT_REASON_WARMUP = "warming up",
        REJECT_REASON_INPROGRESS = "in progress",
        REJECT_REASON_CANCEL = "cancelled",
        REJECT_REASON_TIMEOUT = "timed out",
        REJECT_REASON_SKIP = "skipped";

    /**
     * The token comes from Utils.genAlphaNum(16) once per instance and is the handle passed to
     * callbacks and events.
     */
    private String
        mToken,
        mAdNetwork,
        mAdType;

    private AdEmitter
        mAdEmitter;

    private Date mCreated;

    // Resolve
    public Callback onResolve;

    // Reject
    public Callback onReject;

    // showDecision
    public Callback onShowDecision;

    // Ad was put on deck, but not popped off reserve queue
    public boolean isLoaded = false;

    // Ad failed to fill
    public boolean didFail = false;

    // Ad is no longer valid
    public boolean didExpire = false;

    // Ad was presented but did not render
    public boolean didFailShow = false;

    // Ad was (at some point) available, but is no longer
    public boolean wasRevoked = false;

    // Ad was presented (activity hidden)
    public boolean wasPresented = false;

    // Ad was closed
    public boolean wasDismissed = false;

    // Ad was clicked
    public boolean wasClicked = false;

    // Ad triggered app background event
    public boolean didLeaveApp = false;

    // Ad had rewarded event (but not closed event)
    public boolean wasRewarded = false;

    public boolean isRewardable = false;

    public boolean testMode = false;

    public String
        placement,
        placementKey,
        activity,
        mediator,
        mediationKey;

    /**
     * Zero or negative means REJECT_TIMEOUT is used; see getTimeout.
     */
    private int mRejectTimeout = 0;

    /**
     * Non-null only while a timeout is pending, which keeps request() from scheduling a second
     * one.
     */
    private Timer mRequestTimer;

    /**
     * A reject that came while no callbacks were attached, as a load failing at once does; fetch
     * hands it on when it attaches them.
     */
    String earlyRejectReason;

    public AdInstance(ReactApplicationContext context, String adType, String adNetwork) {
        mAdEmitter = new AdEmitter(context);
        mToken = Utils.genAlphaNum(16);
        mAdNetwork = adNetwork;
        mCreated = new Date();
        mAdType = adType;
    }

    public void setTimeout(int ms) {
        mRejectTimeout = ms;
    }

    /**
     * For example, setTimeout(0) gives 4000 and setTimeout(10000) gives 10000.
     */
    public int getTimeout() {
        return mRejectTimeout <= 0 ? REJECT_TIMEOUT : mRejectTimeout;
    }

    public Date getCreation() {
        return mCreated;
    }

    public String getToken() {
        return mToken;
    }

    /**
     * Refreshes the emitter from the current public fields before returning it, so a placement or
     * test mode changed after construction shows up in the next event. Fetch the emitter through
     * this method each time rather than holding on to it.
     */
    public AdEmitter getEmitter() {
        mAdEmitter.setActivity(activity);
        mAdEmitter.setMediator(mediator);
        mAdEmitter.setMediationKey(mediationKey);
        mAdEmitter.setAdType(mAdType);
        mAdEmitter.setAdNetwork(mAdNetwork);
        mAdEmitter.setPlacementKey(placementKey);
        mAdEmitter.setPlacement(placement);
        mAdEmitter.setAdToken(mToken);
        mAdEmitter.setTestMode(testMode);
        return mAdEmitter;
    }

    /**
     * Starts the load timeout. After getTimeout() ms, on the Timer's own thread, the request is
     * rejected with REJECT_REASON_TIMEOUT unless isLoaded was set by then. Clearing mRequestTimer
     * afterwards lets a later request() arm a new timer; while one is pending, further calls do
     * nothing.
     */
    public void request() {
        if (mRequestTimer == null) {
            mRequestTimer = new Timer();
            mRequestTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (!isLoaded) {
                        reject(REJECT_REASON_TIMEOUT);
                    }
                    mRequestTimer = null;
                }
            }, getTimeout());
        }
    }

    /**
     * Clearing both callbacks makes the outcome single-use: a later resolve does nothing, and a
     * later reject only records earlyRejectReason.
     */
    public void resolve() {
        if (onResolve != null) {
            Log.d(TAG, "Resolved " + placement + " " + mToken);
            onResolve.invoke(getToken());
            onResolve = null;
            onReject = null;
        }
    }

    /**
     * With no callbacks attached, only the first reason is kept, so fetch later reports the
     * earliest failure. An exception thrown by the JavaScript callback is printed and swallowed,
     * so the callbacks are still cleared.
     */
    public void reject(String reason) {
        if (onReject != null) {
            Log.d(TAG, "Rejected " + placement + " " + mToken);
            try {
                onReject.invoke(reason);
            }
            catch (Exception  e) {
                e.printStackTrace();
            }
            onReject = null;
            onResolve = null;
        } else if (earlyRejectReason == null) {
            earlyRejectReason = reason;
        }
    }

    /**
     * Answers a pending show decision with the token, then clears the callback so the decision is
     * made at most once.
     */
    public void showSucceeded() {
        if (onShowDecision != null) {
            Log.d(TAG, "Return show success for " + placement);
            try {
                onShowDecision.invoke(mToken);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            onShowDecision = null;
        }
    }

    public void showFailed() {
        showFailed(null);
    }

    /**
     * A failed show is reported as a null token. didFailShow is set even when no decision was
     * pending, which makes isDegenerate true for this instance.
     */
    public void showFailed(String reason) {
        if (onShowDecision != null) {
            Log.d(TAG, "Return show fail for " + placement + ": " + reason);
            try {
                onShowDecision.invoke((String)null);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            onShowDecision = null;
        }
        didFailShow = true;
    }

    public boolean showDecisionWasMade() {
        return onShowDecision == null;
    }

    public boolean showDecisionPending() {
        return onShowDecision != null;
    }

    /**
     * Clears callbacks and progress flags only. The token, creation time, earlyRejectReason,
     * isRewardable and testMode are kept, so a reset instance keeps aging toward expiry.
     */
    public void reset() {
        onResolve = null;
        onReject = null;
        onShowDecision = null;
        isLoaded = false;
        didFail = false;
        didExpire = false;
        didFailShow = false;
        wasPresented = false;
        wasDismissed = false;
        wasRevoked = false;
        wasClicked = false;
        didLeaveApp = false;
        wasRewarded = false;
    }

    public boolean isDegenerate() {
        // Age is measured from construction. An instance created 2 h 1 min ago is 7,260,000 ms
        // old, past the 7,200,000 ms limit, so it counts as degenerate even if nothing failed.
        boolean isExpired = (new Date().getTime() - mCreated.getTime() > getMaxRequestAge());
        return didFail || didExpire || didFailShow || wasRevoked || isExpired;
    }

    public boolean isReady() {
        return isLoaded && !wasPresented;
    }

    /**
     * A rewardable ad is complete only once it has been both dismissed and rewarded; any other ad
     * is complete on dismissal.
     */
    public boolean isCompleted() {
        return isRewardable ? wasDismissed && wasRewarded : wasDismissed;
    }

    /**
     * AdModule.inReserveCount rejects and removes instances for which this is true.
     */
    public boolean isOutOfService() {
        return isDegenerate() || isCompleted();
    }

    public int getMaxRequestAge() {
        return MAX_REQUEST_AGE;
    }
}
