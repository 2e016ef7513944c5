/*
 * Holds a survey's offer as plain values that SurveyData.getSurveyInfo builds and the received and
 * completed listeners receive. No setters exist, so the values never change after construction.
 */
package com.pollfish.classes;

/**
 * What a survey offers: its price, incidence rate, length of interview, class and reward.
 */
public class SurveyInfo {
    private int price;
    private int incidenceRate;
    private int lengthOfInterview;
    private String surveyClass;
    private String rewardName;
    /**
     * Holds -1 when the server sent no reward value.
     */
    private int rewardValue;

    public SurveyInfo(int price, int incidenceRate, int lengthOfInterview, String surveyClass, String rewardName, int rewardValue) {
        this.price = price;
        this.incidenceRate = incidenceRate;
        this.lengthOfInterview = lengthOfInterview;
        this.surveyClass = surveyClass;
        this.rewardName = rewardName;
        this.rewardValue = rewardValue;
    }

    public String getRewardName() {
        return this.rewardName;
    }

    public int getRewardValue() {
        return this.rewardValue;
    }
}
