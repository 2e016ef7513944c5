// Stand-in for the SafeDK monitor: the kind of input stream it follows on an HTTP connection.
package com.safedk.android.internal;

import java.io.InputStream;
import java.net.HttpURLConnection;

public abstract class f extends InputStream {
    /** Follows the stream on this connection. */
    public void a(HttpURLConnection connection) {
    }

    /** Ends following it. */
    public void a() {
    }
}
