// Stand-in for the Open Measurement SDK partner build (com.iab.omid.library.displayio): volume listener.
package com.iab.omid.library.displayio.a;

public interface c {
    void a(float volume);
}
