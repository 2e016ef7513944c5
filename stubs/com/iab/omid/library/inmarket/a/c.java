// Stand-in for the OMID inmarket build's internals: device volume listener.
package com.iab.omid.library.inmarket.a;

public interface c {
    void a(float deviceVolume);
}
