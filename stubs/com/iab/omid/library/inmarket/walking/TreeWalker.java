// Stand-in for the OMID inmarket build: the view-tree walker, started and paused with measurement.
package com.iab.omid.library.inmarket.walking;

public class TreeWalker {
    private static final TreeWalker INSTANCE = new TreeWalker();
    private boolean walking;

    public static TreeWalker getInstance() {
        return INSTANCE;
    }

    public void a() {
        walking = true;
    }

    public void b() {
        walking = false;
    }

    public void c() {
        walking = false;
    }
}
