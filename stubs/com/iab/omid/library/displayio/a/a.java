// Stand-in for the Open Measurement SDK partner build (com.iab.omid.library.displayio): volume normalizer.
package com.iab.omid.library.displayio.a;

public class a {

    /**
     * The stream volume as a share of its maximum, from 0 to 1.
     */
    public float a(int volume, int maxVolume) {
        if (maxVolume <= 0 || volume <= 0) {
            return 0f;
        }
        return Math.min(1f, (float) volume / maxVolume);
    }
}
