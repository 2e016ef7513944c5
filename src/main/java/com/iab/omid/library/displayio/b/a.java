/*
 * Process-wide registry of ad sessions kept in two lists: b holds sessions passed to a(adSession),
 * and c holds those passed to b(adSession). The singleton exists only when the io.display.sdk
 * check passes at class load; otherwise a() returns null. e.a().b() is called when c goes from
 * empty to non-empty, and e.a().c() is called when c(adSession) empties it.
 */
package com.iab.omid.library.displayio.b;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class a {

    private static a a;
    static {
        Logger.d("Displayio|SafeDK: Execution> Lcom/iab/omid/library/displayio/b/a;-><clinit>()V");
        if (DexBridge.isSDKEnabled("io.display.sdk")) {
            StartTimeStats startTimeStats = StartTimeStats.getInstance();
            startTimeStats.startMeasure("io.display.sdk", "Lcom/iab/omid/library/displayio/b/a;-><clinit>()V");
            a = new a();
            startTimeStats.stopMeasure("Lcom/iab/omid/library/displayio/b/a;-><clinit>()V");
        }
    }

    private final ArrayList<com.iab.omid.library.displayio.adsession.a> b = new ArrayList<>();
    private final ArrayList<com.iab.omid.library.displayio.adsession.a> c = new ArrayList<>();

    private a() {}

    public static a a() {
        return a;
    }

    public void a(com.iab.omid.library.displayio.adsession.a adSession) {
        b.add(adSession);
    }

    public Collection<com.iab.omid.library.displayio.adsession.a> b() {
        return Collections.unmodifiableCollection(b);
    }

    public void b(com.iab.omid.library.displayio.adsession.a adSession) {
        // Checked before adding so that e.a().b() runs only when c was empty.
        boolean wereActiveSessions = d();
        c.add(adSession);
        if (!wereActiveSessions) {
            e.a().b();
        }
    }

    public Collection<com.iab.omid.library.displayio.adsession.a> c() {
        return Collections.unmodifiableCollection(c);
    }

    /**
     * Removes the session from both lists. ArrayList.remove drops only the first match, so if a
     * session was added to c twice, one copy stays, d() stays true and e.a().c() is not called.
     */
    public void c(com.iab.omid.library.displayio.adsession.a adSession) {
        boolean wereActiveSessions = d();
        b.remove(adSession);
        c.remove(adSession);
        if (wereActiveSessions && !d()) {
            e.a().c();
        }
    }

    public boolean d() {
        return c.size() > 0;
    }

}
