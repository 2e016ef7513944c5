// Stand-in for the Open Measurement SDK (youappi partner build; a measurement service, not served): only the members this tree calls.
package com.iab.omid.library.youappi.adsession.video;

/** Where a video ad plays; d: on its own. */
public enum a {
    d
}
