// Stand-in for the Open Measurement SDK partner build (com.iab.omid.library.displayio): event owners.
package com.iab.omid.library.displayio.adsession;

public enum Owner {
    NATIVE, JAVASCRIPT, NONE
}
