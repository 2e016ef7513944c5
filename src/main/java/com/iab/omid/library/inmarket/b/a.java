/*
 * Keeps two lists of ad sessions, one for tracked sessions and one for running sessions. It calls
 * e.b() when the running list goes from empty to non-empty, and e.c() when it becomes empty again.
 * The singleton is only created in the static block when DexBridge reports the library enabled, so
 * a() can return null. Callers get the lists only as read-only views.
 */
package com.iab.omid.library.inmarket.b;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * 管理所有广告会话和正在运行的广告会话。
 */
public class a {

    /**
     * Tracked sessions, read by b.g() to push screen state and emptied only through c(adSession).
     */
    private final ArrayList<com.iab.omid.library.inmarket.adsession.a> b = new ArrayList<com.iab.omid.library.inmarket.adsession.a>();
    /**
     * Running sessions; d() reports whether it is non-empty, and e reads it to forward volume
     * changes.
     */
    private final ArrayList<com.iab.omid.library.inmarket.adsession.a> c = new ArrayList<com.iab.omid.library.inmarket.adsession.a>();

    private static a a;

    // SafeDK 插桩：记录并测量静态初始化。
    static {
        Logger.d("OpenMeasurement|SafeDK: Execution> Lcom/iab/omid/library/inmarket/b/a;-><clinit>()V");
        if (DexBridge.isSDKEnabled("com.iab.omid.library")) {
            StartTimeStats instance = StartTimeStats.getInstance();
            instance.startMeasure("com.iab.omid.library", "Lcom/iab/omid/library/inmarket/b/a;-><clinit>()V");
            safedk_a_clinit();
            instance.stopMeasure("Lcom/iab/omid/library/inmarket/b/a;-><clinit>()V");
        }
    }

    private a() {
    }

    /**
     * 获取 a 的单例。
     *
     * @return 单例，未初始化时为 null。
     */
    public static a a() {
        return a;
    }

    static void safedk_a_clinit() {
        a = new a();
    }

    /**
     * 跟踪给定的广告会话。
     *
     * @param adSession 跟踪的广告会话。
     */
    public void a(com.iab.omid.library.inmarket.adsession.a adSession) {
        // No duplicate check, and ArrayList.remove drops only the first match, so a session added
        // twice stays tracked after one c(adSession) call.
        b.add(adSession);
    }

    /**
     * 获取所有会话 跟踪。
     *
     * @return All sessions tracked。
     */
    public Collection<com.iab.omid.library.inmarket.adsession.a> b() {
        // The view is backed by the list, so it shows later adds and removes rather than a
        // snapshot.
        return Collections.unmodifiableCollection(b);
    }

    /**
     * 启动追踪给定的广告 会话。
     *
     * @param adSession 正在运行的广告会话。
     */
    public void b(com.iab.omid.library.inmarket.adsession.a adSession) {
        // Checked before the add, so e.b() runs only on the move from zero to one running session;
        // starting a second session while one runs does nothing more.
        boolean hasRunning = d();
        c.add(adSession);
        if (!hasRunning) {
            e.a().b();
        }
    }

    /**
     * 获取所有运行 会话。
     *
     * @return 所有正在运行的会话。
     */
    public Collection<com.iab.omid.library.inmarket.adsession.a> c() {
        return Collections.unmodifiableCollection(c);
    }

    /**
     * 删除给定的广告会话。
     *
     * @param adSession 要删除的广告会话。
     */
    public void c(com.iab.omid.library.inmarket.adsession.a adSession) {
        // Likewise e.c() runs only on the move from some running sessions to none; removing a
        // session that never ran, or one of two running ones, leaves measurement on.
        boolean hasRunning = d();
        b.remove(adSession);
        c.remove(adSession);
        if (hasRunning && !d()) {
            e.a().c();
        }
    }

    /**
     * 返回是否有任何正在运行的会话。
     *
     * @return 如果正在运行会话，则为 true 。
     */
    public boolean d() {
        return c.size() > 0;
    }

}
