// Stand-in for the IAS Avid measurement SDK (pelmevex build): the partner version and deferred flag of a session.
package com.integralads.avid.library.pelmevex.session;

public class ExternalAvidAdSessionContext {
    final String partnerVersion;
    final boolean deferred;

    public ExternalAvidAdSessionContext(String partnerVersion, boolean deferred) {
        this.partnerVersion = partnerVersion;
        this.deferred = deferred;
    }
}
