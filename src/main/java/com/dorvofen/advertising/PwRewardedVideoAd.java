package com.dorvofen.advertising;

import android.content.Context;

import com.dorvofen.advertising.internal.RewardVideoAdImpl;
import com.dorvofen.advertising.internal.vast.RVSuccessInfo;
import com.dorvofen.advertising.internal.vast.TVASTRewardedVideoInfo;

import java.util.HashMap;
import java.util.List;

/**
 * Public rewarded video ad. Every override here hands straight to the parent class, and a new
 * instance is made on every getInstance call.
 */
public class PwRewardedVideoAd extends RewardVideoAdImpl {


	/**
	 * Each callback gets the ad that fired it. Most also carry TVASTRewardedVideoInfo, the video
	 * details from the load response.
	 */
	public static interface PwRewardedVideoAdListener {
		public void rewardedVideoDidLoad(PwRewardedVideoAd rewardedVideoAd, TVASTRewardedVideoInfo adInfo);
		public void rewardedVideoDidFail(PwRewardedVideoAd rewardedVideoAd, String errorMessage, TVASTRewardedVideoInfo adInfo);
        public void onCacheProgress(PwRewardedVideoAd rewardedVideoAd, int percent);
        public void onCacheCompleted(PwRewardedVideoAd rewardedVideoAd, TVASTRewardedVideoInfo adInfo);
        public void rewardedVideoDidClose(PwRewardedVideoAd rewardedVideoAd, TVASTRewardedVideoInfo adInfo);
        public void rewardedVideoDidEndPlaybackSuccessfully(PwRewardedVideoAd rewardedVideoAd, RVSuccessInfo successInfo, TVASTRewardedVideoInfo adInfo);
        public void rewardedVideoActionWillLeaveApplication(PwRewardedVideoAd rewardedVideoAd, TVASTRewardedVideoInfo adInfo);

    }

	private PwRewardedVideoAd(Context context) {
		super(context);
	}

    public static PwRewardedVideoAd getInstance(Context context) {
		return new PwRewardedVideoAd(context);
	}

	/**
	 * The zone is set after construction, the same as calling setZone on the instance returned by
	 * getInstance(context).
	 */
	public static PwRewardedVideoAd getInstance(Context context, String zone) {
		PwRewardedVideoAd rewardedVideoAd = new PwRewardedVideoAd(context);
		rewardedVideoAd.setZone(zone);
		return rewardedVideoAd;
	}

	// PwAdRequest functions
    @Override
	public String getZone() {
		return super.getZone();
	}

	@Override
	public void setZone(String zone) {
		super.setZone(zone);
	}

	@Override
	public boolean isTestMode() {
		return super.isTestMode();
	}

	@Override
	public void setTestMode(boolean testMode) {
		super.setTestMode(testMode);
	}

	@Override
	public void updateLocation(Double latitude, Double longitude) {
		super.updateLocation(latitude, longitude);
	}

	/**
	 * Unlike the other request accessors, this one reads adRequest directly and returns null when
	 * no request exists.
	 */
	public List<String> getKeywords() {
        if(adRequest != null) {
            return adRequest.getKeywords();
        }
        else {
            return null;
        }
    }

	@Override
	public void setKeywords(List<String> keywords) {
		super.setKeywords(keywords);
	}

	@Override
    public PwRewardedVideoAdListener getListener() {
        return super.getListener();
    }

    /**
     * Sets the listener for the rewarded video ad request.
     *
     * @param listener The listener for this ad request.
     */
    @Override
    public void setListener(PwRewardedVideoAdListener listener) {
        super.setListener(listener);
    }

    @Override
    public void setCacheListener(PwAdCacheListener listener) {
        super.setCacheListener(listener);
    }
    
    /**
     * Set the user ID for this rewarded video ad.
     */
    @Override
    public void setUserId(String userId) {
        super.setUserId(userId);
    }

    /**
     *
     * @return userId
     */
    @Override
    public String getUserId() {
        return super.getUserId();
    }
    
    /**
     * Set a map of custom data for this rewarded video ad.
     */
    @Override
    public void setCustomData(HashMap<String, String> customData) {
        super.setCustomData(customData);
    }
    
    /**
     *
     * @return A list of key, value pairs to be included in request
     */
    @Override
    public HashMap<String, String> getCustomData() {
        return super.getCustomData();
    }


    /**
	 * Returns whether or not an ad has been loaded.
	 *
	 * @return Whether or not there is an ad loaded and ready to be shown.
	 */
    @Override
    public boolean isLoaded() {
		// Check this before show; the load callbacks report whether a load succeeded.
		return super.isLoaded();
	}

	/**
	 * Begins loading a rewarded video.<br>
	 *
	 * Once a rewarded video request has gotten a response from the server, {@link PwRewardedVideoAdListener#rewardedVideoDidLoad(PwRewardedVideoAd, TVASTRewardedVideoInfo)}
     * callback will be called.  <br>
     * Otherwise, if request failed, {@link PwRewardedVideoAdListener#rewardedVideoDidFail(PwRewardedVideoAd, String, TVASTRewardedVideoInfo)} callback will be called.
     *
	 */
	@Override
	public void load() {
		super.load();
	}


	@Override
	public void show() {
        super.show();
	}



}
