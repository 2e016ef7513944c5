// Stand-in for Play services' GoogleApiClient (Play services is a host service): a connection handle.
package com.google.android.gms.common.api;

import android.content.Context;

public abstract class GoogleApiClient {
    public abstract boolean isConnected();

    public abstract Context getContext();
}
