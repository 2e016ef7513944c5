// Stand-in for the DraraTix SDK's RewardedPlacementListener.
package com.draratix.android.sdk.placement;

public interface RewardedPlacementListener extends PlacementListener {
    void onAdRewarded(Placement placement, String rewardsCurrencyId, int rewardsAmount);
}
