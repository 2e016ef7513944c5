// Stand-in for the OMID inmarket build's internals: makes the volume observer.
package com.iab.omid.library.inmarket.a;

import android.content.Context;
import android.os.Handler;

public class e {
    public d a(Handler handler, Context context, a source, c listener) {
        return new d(handler, context, source, listener);
    }
}
