/*
 * Concrete placement type that adds nothing to Placement beyond its constructor.
 */
package com.calsavex.ads;

public class RevardedVideoPlacement extends Placement {
    public RevardedVideoPlacement(String placementId) {
        super(placementId);
    }
}
