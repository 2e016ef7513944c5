package io.presage;

/**
 * One ad of an ad server answer: its id, the ad unit it was served for, its creative's HTML and
 * the reward it grants.
 */
public final class BriedeMelun {
    private final String id;
    private final CarreMirabelle adUnit;
    private final String content;
    private final String rewardName;
    private final String rewardValue;

    public BriedeMelun(String id, CarreMirabelle adUnit, String content, String rewardName, String rewardValue) {
        this.id = id;
        this.adUnit = adUnit;
        this.content = content;
        this.rewardName = rewardName;
        this.rewardValue = rewardValue;
    }

    public final String getId() {
        return this.id;
    }

    public final CarreMirabelle getAdUnit() {
        return this.adUnit;
    }

    public final String getContent() {
        return this.content;
    }

    public final String getRewardName() {
        return this.rewardName;
    }

    public final String getRewardValue() {
        return this.rewardValue;
    }
}
