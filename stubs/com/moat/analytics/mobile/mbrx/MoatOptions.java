// Stand-in for the Moat viewability SDK (partner build mbrx): start options.
package com.moat.analytics.mobile.mbrx;

public class MoatOptions {
    public boolean disableAdIdCollection;
    public boolean disableLocationServices;
}
