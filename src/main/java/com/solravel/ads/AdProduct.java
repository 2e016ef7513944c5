/*
 * Reports an ad product's names, ad type, test placement, and whether it supports preloading and
 * rewards.
 */
package com.solravel.ads;

public interface AdProduct {

    String getProductShortName();
    String getMediatorShortName();

    Boolean allowsPreloading();
    Boolean givesRewards();

    String getAdType();
    String getTestPlacement();

}
