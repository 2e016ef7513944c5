/*
 * Holds one application context for the library in a singleton, created only by the static block
 * when DexBridge reports the library enabled, so a() can return null. a(Context) stores the
 * application context of whatever context it is given. b() returns it, or null when nothing is set
 * or it was cleared.
 */
package com.iab.omid.library.inmarket.b;

import android.annotation.SuppressLint;
import android.content.Context;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

/**
 * 包含当前应用程序上下文的单例类。
 */
public class c {

    /**
     * Kept at application level, so a stored activity context is never held.
     */
    private Context b;

    @SuppressLint("StaticFieldLeak")
    private static c a;

    // SafeDK 插桩：记录并测量静态初始化。
    static {
        Logger.d("OpenMeasurement|SafeDK: Execution> Lcom/iab/omid/library/inmarket/b/c;-><clinit>()V");
        if (DexBridge.isSDKEnabled("com.iab.omid.library")) {
            StartTimeStats instance = StartTimeStats.getInstance();
            instance.startMeasure("com.iab.omid.library", "Lcom/iab/omid/library/inmarket/b/c;-><clinit>()V");
            safedk_c_clinit();
            instance.stopMeasure("Lcom/iab/omid/library/inmarket/b/c;-><clinit>()V");
        }
    }

    private c() {
    }

    /**
     * 获取 c 的单例。
     *
     * @return 单例，未初始化时为 null。
     */
    public static c a() {
        return a;
    }

    static void safedk_c_clinit() {
        a = new c();
    }

    /**
     * 设置应用程序上下文。
     *
     * @param context App 的 Context。
     */
    public void a(Context context) {
        // A null argument clears the stored context instead of throwing.
        if (context != null) {
            this.b = context.getApplicationContext();
        } else {
            this.b = null;
        }
    }

    /**
     * 获取 App 的 Context。
     *
     * @return Context。
     */
    public Context b() {
        return this.b;
    }

}
