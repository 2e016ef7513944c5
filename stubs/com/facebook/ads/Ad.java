// Stand-in for Audience Network's Ad (com.facebook.ads): the type every ad of the SDK has.
package com.facebook.ads;

/**
 * Declares no methods here, unlike Audience Network's Ad, which declares loadAd and destroy.
 */
public interface Ad {
}
