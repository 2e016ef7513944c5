/*
 * Singleton that tracks whether the screen is off in e. While started (d), it pushes each change
 * to every session from a.a().b() and to listener f. a(Context) must run before b(), because b()
 * registers the screen receiver on the stored application context. b() registers the receiver,
 * marks the monitor started and pushes the current state once. c() unregisters and resets e, d and
 * f, so a later b() starts from screen on. The static instance is created only when the
 * io.display.sdk check passes; otherwise a() returns null.
 */
package com.iab.omid.library.displayio.b;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import java.util.Collection;

public class b {

    @SuppressLint("StaticFieldLeak")
    private static b a;
    static {
        Logger.d("Displayio|SafeDK: Execution> Lcom/iab/omid/library/displayio/b/b;-><clinit>()V");
        if (DexBridge.isSDKEnabled("io.display.sdk")) {
            StartTimeStats startTimeStats = StartTimeStats.getInstance();
            startTimeStats.startMeasure("io.display.sdk", "Lcom/iab/omid/library/displayio/b/b;-><clinit>()V");
            a = new b();
            startTimeStats.stopMeasure("Lcom/iab/omid/library/displayio/b/b;-><clinit>()V");
        }
    }

    public interface a {
        void a(boolean screenOn);
    }

    private BroadcastReceiver c;
    private a f;
    private Context b;
    private boolean d;
    private boolean e;

    private b() {
    }

    public static b a() {
        return a;
    }

    // Lets the receiver reach the private state update.
    static void access$6300(b monitor, boolean off) {
        monitor.a(off);
    }

    /**
     * Example: while started with e false, a screen-off broadcast calls a(true). e becomes true,
     * every session receives false, and f.a(false) is called. A second screen-off finds e already
     * true and does nothing. Changes that arrive while stopped update e but notify no one.
     */
    private void a(boolean off) {
        if (e != off) {
            e = off;
            if (d) {
                g();
                if (null != f) {
                    f.a(d());
                }
            }
        }
    }

    private void e() {
        c = new b$1(this);
        final IntentFilter filter = new IntentFilter();
        addFilterAction(filter, Intent.ACTION_SCREEN_OFF);
        addFilterAction(filter, Intent.ACTION_SCREEN_ON);
        addFilterAction(filter, Intent.ACTION_USER_PRESENT);
        b.registerReceiver(c, filter);
    }

    /**
     * The check skips unregisterReceiver when c() runs without a prior b() or runs a second time.
     */
    private void f() {
        if (null != b && null != c) {
            b.unregisterReceiver(c);
            c = null;
        }
    }

    private void g() {
        final boolean screenOn = !e;
        final Collection<com.iab.omid.library.displayio.adsession.a> adSessions = com.iab.omid.library.displayio.b.a.a().b();
        for (com.iab.omid.library.displayio.adsession.a session : adSessions) {
            session.getAdSessionStatePublisher().a(screenOn);
        }
    }

    public static void addFilterAction(IntentFilter filter, String action) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/IntentFilter;->addAction(Ljava/lang/String;)V");
        if (filter == null) {
            return;
        }
        filter.addAction(action);
    }

    public void a(@NonNull Context context) {
        this.b = context.getApplicationContext();
    }

    public void a(a listener) {
        this.f = listener;
    }

    public void b() {
        e();
        d = true;
        g();
    }

    public void c() {
        f();
        this.d = false;
        this.e = false;
        this.f = null;
    }

    public boolean d() {
        return !e;
    }
}
