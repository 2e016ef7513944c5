/*
 * Links the session list in a to screen and volume tracking. b() makes this the screen listener,
 * starts b, calls TreeWalker a() if the screen is on, then calls a() on the watcher created in
 * a(Context). c() calls TreeWalker b(), stops b and calls b() on that watcher. a(Context) must run
 * before b() or c(), since both dereference the watcher.
 */
package com.iab.omid.library.inmarket.b;

import android.content.Context;
import android.os.Handler;

import com.iab.omid.library.inmarket.walking.TreeWalker;

/**
 * 管理测量的启动与停止，并将音量与屏幕状态变化分发出去。
 */
public class e implements com.iab.omid.library.inmarket.a.c, b.a {

    private static e a_3;

    /**
     * Last reported device volume, 0 until the first a(float) callback.
     */
    private float b_3 = 0.0f;

    private a f;

    private com.iab.omid.library.inmarket.a.d e;

    private final com.iab.omid.library.inmarket.a.b d;
    private final com.iab.omid.library.inmarket.a.e c;

    public e(com.iab.omid.library.inmarket.a.e factory, com.iab.omid.library.inmarket.a.b provider) {
        this.c = factory;
        this.d = provider;
    }

    /**
     * 获取 e 的单例，首次调用时创建。
     *
     * @return 单例。
     */
    public static e a() {
        // Created lazily on first call, each time with a new provider and factory.
        if (a_3 == null) {
            com.iab.omid.library.inmarket.a.b provider = new com.iab.omid.library.inmarket.a.b();
            com.iab.omid.library.inmarket.a.e factory = new com.iab.omid.library.inmarket.a.e();
            a_3 = new e(factory, provider);
        }
        return a_3;
    }

    private a e() {
        if (this.f == null) {
            this.f = a.a();
        }
        return this.f;
    }

    @Override
    public void a(float deviceVolume) {
        this.b_3 = deviceVolume;
        for (com.iab.omid.library.inmarket.adsession.a adSession : e().c()) {
            // Only running sessions receive the volume, unlike screen state, which goes to all
            // tracked sessions.
            adSession.getAdSessionStatePublisher().a(deviceVolume);
        }
    }

    public void a(Context context) {
        com.iab.omid.library.inmarket.a.a source = this.d.a();
        // The watcher is built with this as its callback, so its reports come back through
        // a(float).
        this.e = this.c.a(new Handler(), context, source, this);
    }

    @Override
    public void a(boolean on) {
        if (on) {
            TreeWalker.getInstance().a();
        } else {
            TreeWalker.getInstance().c();
        }
    }

    public void b() {
        // Set before b.b(), because b.c() clears the listener on every stop.
        b.a().a(this);
        b.a().b();
        if (b.a().d()) {
            TreeWalker.getInstance().a();
        }
        this.e.a();
    }

    public void c() {
        TreeWalker.getInstance().b();
        b.a().c();
        this.e.b();
    }

    public float d() {
        return this.b_3;
    }

}
