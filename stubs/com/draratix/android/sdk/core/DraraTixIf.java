// Stand-in for the DraraTix SDK's DraraTixIf: the listener of its initialization.
package com.draratix.android.sdk.core;

public interface DraraTixIf {

    interface DraraTixInitializationListener {
        void initializationComplete();
        void initializationFailed();
    }
}
