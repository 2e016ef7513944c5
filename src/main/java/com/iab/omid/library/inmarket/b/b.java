/*
 * Watches screen-off, screen-on and user-present broadcasts to keep a single screen-off flag.
 * While started, each change is pushed to the state publisher of every tracked ad session and then
 * to one listener. a(Context) must be called before b(), because b() registers the receiver
 * through the stored context. c() unregisters the receiver, resets the flag to screen on and drops
 * the listener. The singleton exists only if the static block ran with the library enabled.
 */
package com.iab.omid.library.inmarket.b;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.internal.partials.LocationBridge;
import com.safedk.android.utils.Logger;

/**
 * 监听屏幕事件的单例类。
 */
public class b {

    /**
     * 跟踪屏幕状态变化的接口。
     */
    public interface a {
        /**
         * Receives true when the screen is now treated as on.
         */
        void a(boolean screenOn);
    }

    /**
     * Listener for screen changes; c() clears it, so it must be set again before the next b().
     */
    private a f;

    /**
     * True while the screen is treated as off; starts false, so the screen counts as on until a
     * screen-off broadcast arrives.
     */
    private boolean e;

    /**
     * True between b() and c(); while false, a(boolean) still records changes but forwards
     * nothing.
     */
    private boolean d;

    /**
     * Receiver created by e(); f() unregisters it and sets it to null.
     */
    private BroadcastReceiver c;
    /**
     * Application context from a(Context); e() and f() use it to register and unregister.
     */
    private Context b_3;
    @SuppressLint("StaticFieldLeak")
    private static b a_3;

    // SafeDK 插桩：记录并测量静态初始化。
    static {
        Logger.d("OpenMeasurement|SafeDK: Execution> Lcom/iab/omid/library/inmarket/b/b;-><clinit>()V");
        if (DexBridge.isSDKEnabled("com.iab.omid.library")) {
            StartTimeStats instance = StartTimeStats.getInstance();
            instance.startMeasure("com.iab.omid.library", "Lcom/iab/omid/library/inmarket/b/b;-><clinit>()V");
            safedk_b_clinit();
            instance.stopMeasure("Lcom/iab/omid/library/inmarket/b/b;-><clinit>()V");
        }
    }

    private b() {
    }

    /**
     * 获取 b 的单例。
     *
     * @return 单例，未初始化时为 null。
     */
    public static b a() {
        return a_3;
    }

    /**
     * The argument means screen off. Repeated equal values are ignored, so two SCREEN_OFF
     * broadcasts notify once. The listener gets d(), the inverse: a(true) sends false.
     */
    private void a(boolean screenOff) {
        if (e != screenOff) {
            e = screenOff;
            if (d) {
                g();
                a listener = this.f;
                if (listener != null) {
                    listener.a(d());
                }
            }
        }
    }

    private void e() {
        this.c = new BroadcastReceiver() {
            // SafeDK 插桩：记录构造。
            {
                Logger.d("OpenMeasurement|SafeDK: Execution> Lcom/iab/omid/library/inmarket/b/b$1;-><init>(Lcom/iab/omid/library/inmarket/b/b;)V");
                StartTimeStats instance = StartTimeStats.getInstance();
                Logger.d("OpenMeasurement|SafeDK: Execution> Lcom/iab/omid/library/inmarket/b/b$1;-><init>(Lcom/iab/omid/library/inmarket/b/b;)V");
                DexBridge.startMeasureIfSDKEnabled("com.iab.omid.library|Lcom/iab/omid/library/inmarket/b/b$1;-><init>(Lcom/iab/omid/library/inmarket/b/b;)V");
                instance.stopMeasure("Lcom/iab/omid/library/inmarket/b/b$1;-><init>(Lcom/iab/omid/library/inmarket/b/b;)V");
            }

            @Override
            public void onReceive(Context context, Intent intent) {
                Logger.d("OpenMeasurement|SafeDK: Execution> Lcom/iab/omid/library/inmarket/b/b$1;->onReceive(Landroid/content/Context;Landroid/content/Intent;)V");
                if (!DexBridge.isSDKEnabled("com.iab.omid.library")) {
                    return;
                }
                LocationBridge.monitorLocationAccess("com.iab.omid.library", intent, "onReceive");
                StartTimeStats instance = StartTimeStats.getInstance();
                instance.startMeasure("com.iab.omid.library", "Lcom/iab/omid/library/inmarket/b/b$1;->onReceive(Landroid/content/Context;Landroid/content/Intent;)V");
                safedk_b$1_onReceive(context, intent);
                instance.stopMeasure("Lcom/iab/omid/library/inmarket/b/b$1;->onReceive(Landroid/content/Context;Landroid/content/Intent;)V");
            }

            public void safedk_b$1_onReceive(Context context, Intent intent) {
                if (intent != null) {
                    // SCREEN_OFF always marks the screen off, while USER_PRESENT always marks it
                    // on.
                    if ("android.intent.action.SCREEN_OFF".equals(safedk_Intent_getAction(intent))) {
                        b.this.a(true);
                    } else if ("android.intent.action.USER_PRESENT".equals(safedk_Intent_getAction(intent))) {
                        b.this.a(false);
                    } else if ("android.intent.action.SCREEN_ON".equals(safedk_Intent_getAction(intent))) {
                        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService("keyguard");
                        if (keyguardManager != null && !keyguardManager.inKeyguardRestrictedInputMode()) {
                            b.this.a(false);
                        }
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        safedk_IntentFilter_addAction(filter, "android.intent.action.SCREEN_OFF");
        safedk_IntentFilter_addAction(filter, "android.intent.action.SCREEN_ON");
        safedk_IntentFilter_addAction(filter, "android.intent.action.USER_PRESENT");
        // The filter lists exactly the three actions handled in the receiver above.
        this.b_3.registerReceiver(this.c, filter);
    }

    private void f() {
        // Makes f() a no-op when nothing is registered, so c() can run without a prior b().
        if (this.b_3 != null && this.c != null) {
            this.b_3.unregisterReceiver(this.c);
            this.c = null;
        }
    }

    private void g() {
        // Sessions receive the screen-on value, the inverse of the stored flag.
        boolean screenOn = !this.e;
        // Goes over every tracked session from a, not just the running ones.
        for (com.iab.omid.library.inmarket.adsession.a adSession : com.iab.omid.library.inmarket.b.a.a().b()) {
            adSession.getAdSessionStatePublisher().a(screenOn);
        }
    }

    public static void safedk_IntentFilter_addAction(IntentFilter intentFilter, String action) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/IntentFilter;->addAction(Ljava/lang/String;)V");
        // A null filter is skipped rather than dereferenced.
        if (intentFilter == null) {
            return;
        }
        intentFilter.addAction(action);
    }

    public static String safedk_Intent_getAction(Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->getAction()Ljava/lang/String;");
        // For a null intent the result comes from DexBridge instead of getAction; the receiver
        // already excludes null intents.
        if (intent == null) {
            return (String) DexBridge.generateEmptyObject("Ljava/lang/String;");
        }
        return intent.getAction();
    }

    static void safedk_b_clinit() {
        a_3 = new b();
    }

    /**
     * 设置应用程序上下文。
     *
     * @param context 任意 Context，保存其应用程序上下文。
     */
    public void a(@NonNull Context context) {
        // Only the application context is kept. A null context throws a NullPointerException here.
        this.b_3 = context.getApplicationContext();
    }

    /**
     * 设置屏幕状态变化时调用的侦听器。
     *
     * @param listener 回调。
     */
    public void a(a listener) {
        this.f = listener;
    }

    /**
     * 启动屏幕监听器。
     */
    public void b() {
        e();
        d = true;
        // Pushes the current state at once so sessions do not wait for the next broadcast.
        g();
    }

    /**
     * 停止屏幕监听器。
     */
    public void c() {
        f();
        d = false;
        // Resets to screen on, so a later b() reports on until a broadcast says otherwise.
        e = false;
        f = null;
    }

    /**
     * 返回屏幕当前是否为 on。
     *
     * @return 屏幕为 on 则为 true，否则为 false。
     */
    public boolean d() {
        return !this.e;
    }

}
