/*
 * Built by AdResponseParser with the ad unit id it was asked for. The reward name and value stay
 * null when the answer gives no reward, and the value is kept as the server's text rather than as
 * a number.
 */
package io.presage;

/**
 * One ad of an ad server answer: its id, the ad unit it was served for, its creative's HTML and
 * the reward it grants.
 */
public final class Ad {
    private final String id;
    private final AdUnit adUnit;
    private final String content;
    private final String rewardName;
    private final String rewardValue;

    public Ad(String id, AdUnit adUnit, String content, String rewardName, String rewardValue) {
        this.id = id;
        this.adUnit = adUnit;
        this.content = content;
        this.rewardName = rewardName;
        this.rewardValue = rewardValue;
    }

    public final String getId() {
        return this.id;
    }

    public final AdUnit getAdUnit() {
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
