// Stand-in for the Open Measurement SDK partner build (com.iab.omid.library.displayio): starts and stops the screen state monitor for active sessions.
package com.iab.omid.library.displayio.b;

public class e {
    private static final e a = new e();

    public static e a() {
        return a;
    }

    public void b() {
        com.iab.omid.library.displayio.b.b.a().b();
    }

    public void c() {
        com.iab.omid.library.displayio.b.b.a().c();
    }
}
