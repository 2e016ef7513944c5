// Stand-in for the IAS Avid measurement SDK (pelmevex build): starts sessions.
package com.integralads.avid.library.pelmevex.session;

import android.content.Context;

public class AvidAdSessionManager {

    public static AvidManagedVideoAdSession startAvidManagedVideoAdSession(Context context, ExternalAvidAdSessionContext sessionContext) {
        return new AvidManagedVideoAdSession(sessionContext);
    }

    public static AvidVideoAdSession startAvidVideoAdSession(Context context, ExternalAvidAdSessionContext sessionContext) {
        return new AvidVideoAdSession(sessionContext);
    }
}
