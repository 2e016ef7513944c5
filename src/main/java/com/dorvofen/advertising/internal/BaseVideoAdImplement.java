/*
 * Fetches a VAST ad through AdManager, checks that its first creative has a media URL, starts
 * caching that file and reports videoLoaded. show then hands a VideoContent to PwAdActivity, which
 * plays the asset on a SurfaceView with a MediaPlayer. Targeting setters forward to the shared
 * adRequest. mLoaded links load and show: a successful load sets it and show clears it, so each
 * show needs a fresh load. Failures at any stage go to videoFail. Set mListener before load,
 * because the callbacks call it without a null check.
 */
package com.dorvofen.advertising.internal;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dorvofen.advertising.PwAdCacheListener;
import com.dorvofen.advertising.PwAdRequest;
import com.dorvofen.advertising.internal.adview.AdRequest;
import com.dorvofen.advertising.internal.cache.AssetManager;
import com.dorvofen.advertising.internal.cache.PrecacheClients;
import com.dorvofen.advertising.internal.rewardedvisit.RewardedVisitHelper;
import com.dorvofen.advertising.internal.vast.RVSuccessInfo;
import com.dorvofen.advertising.internal.vast.TVASTAd;
import com.dorvofen.advertising.internal.vast.TVASTAdsRequest;
import com.dorvofen.advertising.internal.vast.TVASTAdsResponse;
import com.dorvofen.advertising.internal.vast.TVASTCreative;
import com.dorvofen.advertising.internal.vast.TVASTRewardedVideoInfo;
import com.dorvofen.core.PwLog;

import java.util.HashMap;
import java.util.List;

/**
 * Loads a VAST video ad from the ad server, caches its media file and plays it in
 * {@link PwAdActivity}, reporting each step to its {@link OnVideoActionListener}.
 */
public class BaseVideoAdImplement {

    private static final String TAG = "BaseVideoAd";

    /**
     * The steps of a video ad, as the subclasses report them.
     */
    public interface OnVideoActionListener {
        void videoLoaded();

        void videoFail(String errMsg);

        void videoClose();

        void videoActionWillLeaveApplication();

        void videoPlayCompleted();

        void rvSuccess(RVSuccessInfo rvSuccessInfo);

        void onCacheProgress_Internal(int percentComplete);

        void onCacheCompleted_Internal();
    }

    protected PwAdRequest adRequest;
    private Context mContext;
    private OnVideoActionListener mListener;
    private PwAdCacheListener mCacheListener;
    /**
     * VideoContent reads this flag and mCanClick at the moment they are used rather than copying
     * them at show, so a change made while the video plays takes effect at once.
     */
    private boolean mCanClose = true;
    private boolean mCanClick = true;
    private TVASTAd mAd;
    /**
     * Starts as an info built from null, so getRewardedVideoInfo never returns null before the
     * first load; each successful response replaces it with the ad's extensions.
     */
    private TVASTRewardedVideoInfo mRewardedVideoInfo = new TVASTRewardedVideoInfo(null);
    private boolean mLoaded;

    protected BaseVideoAdImplement(Context context) {
        mContext = context;
        // The cast picks the String overload of getInstance.
        adRequest = AdRequestImpl.getInstance((String) null);
    }

    /**
     * adRequest is typed as PwAdRequest, and setters that need the wider AdRequest API go through
     * this cast, which throws ClassCastException if adRequest holds any other implementation.
     */
    private AdRequest request() {
        return (AdRequest) adRequest;
    }

    protected void setContext(Context context) {
        mContext = context;
    }

    protected void setInternalVideoInteractionListener(OnVideoActionListener listener) {
        mListener = listener;
    }

    protected void setCacheListener(PwAdCacheListener listener) {
        mCacheListener = listener;
    }

    protected void canCloseVideo(boolean canClose) {
        mCanClose = canClose;
    }

    protected void canClickOnVideo(boolean canClick) {
        mCanClick = canClick;
    }

    protected void setRequestType(String requestType) {
        request().setRequestType(requestType);
    }

    protected void setVideoPlacementType(String placementType) {
        request().setVideoPlacementType(placementType);
    }

    protected TVASTRewardedVideoInfo getRewardedVideoInfo() {
        return mRewardedVideoInfo;
    }

    public String getZone() {
        return adRequest.getZone();
    }

    public void setZone(String zone) {
        request().setZone(zone);
    }

    public boolean isTestMode() {
        return adRequest.isTestMode();
    }

    public void setTestMode(boolean testMode) {
        request().setTestMode(testMode);
    }

    public void setKeywords(List<String> keywords) {
        request().setKeywords(keywords);
    }

    public void updateLocation(Double latitude, Double longitude) {
        // setLatitude returns the request, so the longitude is set on the same object.
        request().setLatitude(latitude).setLongitude(longitude);
    }

    public void setUserId(String userId) {
        request().setUserId(userId);
    }

    public String getUserId() {
        return request().getUserId();
    }

    public void setCustomData(HashMap<String, String> customData) {
        request().setCustomData(customData);
    }

    public HashMap<String, String> getCustomData() {
        return request().getCustomData();
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    public void load() {
        // Cleared first, so isLoaded and show see no ad while a request is in flight or after it
        // fails.
        mLoaded = false;
        new AdManager(new TVASTAdsResponse.TVASTAdsResponseBuilder(), new AdManager.ResultsCallback() {
            @Override
            public void onSuccess(AdResponseBase response) {
                mAd = ((TVASTAdsResponse) response).getAd();
                mRewardedVideoInfo = mAd.getExtensions();
                // A non-zero error code in the extensions fails the load before the creatives are
                // even checked.
                if (mRewardedVideoInfo.getError() != 0) {
                    mListener.videoFail(mRewardedVideoInfo.getErrorMessage());
                } else if (mAd.getCreatives().isEmpty() || mAd.getCreatives().get(0).getMediaFileUrl() == null) {
                    mListener.videoFail("No video in the ad response");
                } else {
                    startCaching(mAd.getCreatives().get(0).getMediaFileUrl());
                    // mLoaded is set before videoLoaded, so a listener that calls show from inside
                    // that callback is accepted; show does not wait for caching to finish.
                    mLoaded = true;
                    mListener.videoLoaded();
                }
            }

            @Override
            public void onError(String error) {
                mListener.videoFail(error);
            }
        }).submitRequest(mContext, TVASTAdsRequest.getInstance(adRequest));
    }

    private void startCaching(String url) {
        // Each cache event goes first to the internal listener and then, if one is set, to the
        // public cache listener.
        PrecacheClients.addListener(url, new PwAdCacheListener() {
            @Override
            public void onCacheProgress(int percentage) {
                mListener.onCacheProgress_Internal(percentage);
                if (mCacheListener != null) {
                    mCacheListener.onCacheProgress(percentage);
                }
            }

            @Override
            public void onCacheCompleted() {
                mListener.onCacheCompleted_Internal();
                if (mCacheListener != null) {
                    mCacheListener.onCacheCompleted();
                }
            }
        });
        AssetManager.getInstance(mContext).startCaching(url);
    }

    /**
     * Plays the loaded video once; a second show needs a new load.
     */
    public void show() {
        if (!mLoaded) {
            PwLog.w(TAG, "No video loaded to show");
            return;
        }
        mLoaded = false;
        // The VideoContent keeps its own references to the ad and info, so a later load that
        // replaces mAd does not change the video already being shown.
        PwAdActivity.show(mContext, new VideoContent(mAd, mRewardedVideoInfo));
    }

    /**
     * Plays the ad's first creative; at its end the completion is tracked and reported and the
     * activity closes.
     */
    private class VideoContent extends AdActivityContentWrapper implements MediaPlayer.OnPreparedListener,
            MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, SurfaceHolder.Callback {
        private final TVASTAd ad;
        private final TVASTCreative creative;
        private final TVASTRewardedVideoInfo info;
        private final MediaPlayer player = new MediaPlayer();
        /**
         * Set in getContentView; the click, completion and error handlers use it to open links and
         * to finish the activity.
         */
        private PwAdActivity activity;
        /**
         * Becomes true only in onPrepared. Until then start and pause are skipped, since
         * MediaPlayer throws IllegalStateException if they are called before preparation.
         */
        private boolean prepared;

        VideoContent(TVASTAd ad, TVASTRewardedVideoInfo info) {
            this.ad = ad;
            // load only reports success when this creative exists and has a media URL.
            this.creative = ad.getCreatives().get(0);
            this.info = info;
        }

        @Override
        public View getContentView(PwAdActivity parentActivity) {
            activity = parentActivity;
            SurfaceView surface = new SurfaceView(parentActivity);
            surface.getHolder().addCallback(this);
            surface.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap opens the click-through only when clicks are allowed and the creative
                    // has a URL.
                    if (mCanClick && creative.getClickThroughUrl() != null) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(creative.getClickThroughUrl())));
                        mListener.videoActionWillLeaveApplication();
                    }
                }
            });
            // Listeners are attached before prepareAsync, so the prepared, completion and error
            // events all reach this object.
            player.setOnPreparedListener(this);
            player.setOnCompletionListener(this);
            player.setOnErrorListener(this);
            try {
                player.setDataSource(parentActivity, AssetManager.getInstance(parentActivity).getAssetUri(creative.getMediaFileUrl()));
                // prepareAsync returns at once; playback begins in onPrepared, not here.
                player.prepareAsync();
            } catch (Exception e) {
                PwLog.w(TAG, "Video can't play: " + e.getMessage());
                mListener.videoFail("Video can't play: " + e.getMessage());
                // If setup fails, the listener is told and the activity finishes, but the
                // impressions below are still tracked and the surface is still returned.
                parentActivity.finish();
            }
            Utils.trackUrls(ad.getImpressions());
            return surface;
        }

        @Override
        public boolean shouldClose() {
            return mCanClose;
        }

        @Override
        public ViewGroup.LayoutParams getContentLayoutParams() {
            return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        @Override
        public void stopContent() {
            // Pauses only a prepared player that is currently playing, as the activity stops its
            // content.
            if (prepared && player.isPlaying()) {
                player.pause();
            }
        }

        @Override
        public void startContent() {
            // Does nothing before preparation; onPrepared starts playback itself.
            if (prepared) {
                player.start();
            }
        }

        @Override
        public void done() {
            // The player is released here, so it must not be used after done.
            player.release();
            mListener.videoClose();
        }

        @Override
        public void onPrepared(MediaPlayer mp) {
            prepared = true;
            mp.start();
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            // Order on completion: track the complete URLs, report completion, report the reward
            // info, record the visit when the creative has an id, then close the activity.
            Utils.trackUrls(creative.getTrackingUrls("complete"));
            mListener.videoPlayCompleted();
            mListener.rvSuccess(info.getSuccessInfo());
            if (creative.getCreativeId() != null) {
                new RewardedVisitHelper(activity).update(creative.getCreativeId());
            }
            activity.finish();
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            mListener.videoFail("Video playback error " + what);
            activity.finish();
            // Returning true marks the error as handled, so MediaPlayer does not go on to call
            // onCompletion; the reward path there never runs after an error.
            return true;
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // The player draws onto the surface from the moment it exists; the other surface
            // callbacks do nothing.
            player.setDisplay(holder);
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
        }
    }
}
