// Stand-in for the OMID inmarket build's internals: provides the volume source.
package com.iab.omid.library.inmarket.a;

public class b {
    public a a() {
        return new a();
    }
}
