/*
 * Turns the generic video ad flow of BaseVideoAdImplement into rewarded-video callbacks. The
 * constructor registers the instance as its own internal interaction listener and turns off
 * closing and clicking. From then on, each internal event (load, fail, close, leave-app, cache
 * progress and cache completion) is forwarded to the public PwRewardedVideoAdListener, if one is
 * set. The success callback needs two events, playback completion and rvSuccess, which may arrive
 * in either order; shared flags record which of them has been seen. Every forward casts this to
 * PwRewardedVideoAd, so the runtime object must be of that type.
 */
package com.dorvofen.advertising.internal;

import android.content.Context;

import com.dorvofen.advertising.PwAdCacheListener;
import com.dorvofen.advertising.PwRewardedVideoAd;
import com.dorvofen.advertising.internal.vast.RVSuccessInfo;
import com.dorvofen.core.PwLog;

public class RewardVideoAdImpl extends BaseVideoAdImplement
        implements BaseVideoAdImplement.OnVideoActionListener {
    private static final String TAG = "RewardedVideoAd";

    protected RewardVideoAdImpl(final Context context) {
        super(context);

        // Setup internal video interaction listener here to capture stream of events
        setInternalVideoInteractionListener(this);
        // Disable closing flow
        canCloseVideo(false);
        canClickOnVideo(false);
        // Set request type
        setRequestType("36");
    }

    /**
     * Public callback target; each forwarding method does nothing while it is null, so events that
     * arrive then are dropped, not queued.
     */
    private PwRewardedVideoAd.PwRewardedVideoAdListener mListener;

    protected PwRewardedVideoAd.PwRewardedVideoAdListener getListener() {
        return mListener;
    }

    protected void setListener(PwRewardedVideoAd.PwRewardedVideoAdListener listener) {
        PwLog.d(TAG, "Setting listener: " + listener);
        mListener = listener;
    }

    @Override
    protected void setCacheListener(final PwAdCacheListener cacheListener) {
        PwLog.d(TAG, "Setting cache listener: " + cacheListener);
        super.setCacheListener(cacheListener);
    }

    @Override
    public void videoClose() {
        if (mListener != null) {
            PwLog.d(TAG, "Invoking rewardedVideoDidClose on listener " + mListener);
            mListener.rewardedVideoDidClose((PwRewardedVideoAd) this, getRewardedVideoInfo());
        }
    }

    @Override
    public void videoFail(final String errMsg) {
        if (mListener != null) {
            PwLog.d(TAG, "Invoking rewardedVideoDidFail on listener " + mListener + ", cause: " + errMsg);
            mListener.rewardedVideoDidFail((PwRewardedVideoAd) this, errMsg, getRewardedVideoInfo());
        }
    }

    @Override
    public void videoActionWillLeaveApplication() {
        if (mListener != null) {
            PwLog.d(TAG, "Invoking rewardedVideoActionWillLeaveApplication on listener " + mListener);
            mListener.rewardedVideoActionWillLeaveApplication((PwRewardedVideoAd) this, getRewardedVideoInfo());
        }
    }

    @Override
    public void videoLoaded() {
        if (mListener != null) {
            PwLog.d(TAG, "Invoking rewardedVideoDidLoad on listener " + mListener);
            mListener.rewardedVideoDidLoad((PwRewardedVideoAd) this, getRewardedVideoInfo());
        }
    }

    /**
     * Both flags start false; together with mRvSuccessData they let whichever half of the success
     * pair arrives second fire the callback using the stored payload.
     */
    private boolean rvEventReceived = false;
    private boolean videoCompleteEventReceived = false;
    private RVSuccessInfo mRvSuccessData;

    @Override
    public void videoPlayCompleted() {
        if (mListener != null) {
            // The flag is set only while a listener exists, so a completion that arrives with no
            // listener is forgotten and a later rvSuccess will not report success.
            videoCompleteEventReceived = true;
            // If both events received, party!
            if (rvEventReceived) {
                PwLog.d(TAG, "Invoking rewardedVideoDidEndPlaybackSuccessfully on listener " + mListener);
                mListener.rewardedVideoDidEndPlaybackSuccessfully((PwRewardedVideoAd) this, mRvSuccessData, getRewardedVideoInfo());
            }
        }
    }

    @Override
    public void rvSuccess(final RVSuccessInfo rvSuccessInfo) {
        if (mListener != null) {
            // Order example: if rvSuccess comes first, it stores the payload and waits, and the
            // later videoPlayCompleted sees rvEventReceived true and fires with that payload; if
            // completion came first, this method fires itself.
            rvEventReceived = true;
            mRvSuccessData = rvSuccessInfo;
            // If both events received, party!
            if (videoCompleteEventReceived) {
                PwLog.d(TAG, "Invoking rewardedVideoDidEndPlaybackSuccessfully on listener " + mListener);
                mListener.rewardedVideoDidEndPlaybackSuccessfully((PwRewardedVideoAd) this, mRvSuccessData, getRewardedVideoInfo());
            }
        }
    }

    @Override
    public void onCacheCompleted_Internal() {
        if (mListener != null) {
            PwLog.d(TAG, "Invoking onCacheCompleted on listener " + mListener);
            mListener.onCacheCompleted((PwRewardedVideoAd) this, getRewardedVideoInfo());
        }
    }

    @Override
    public void onCacheProgress_Internal(final int percentComplete) {
        if (mListener != null) {
            // Progress is forwarded as received and, unlike the other callbacks, without the
            // rewarded-video info.
            mListener.onCacheProgress((PwRewardedVideoAd) this, percentComplete);
        }
    }
}
