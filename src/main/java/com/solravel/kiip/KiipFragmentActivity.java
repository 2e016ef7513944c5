/*
 * Hosts a reward SDK inside a FragmentActivity that other activities can extend. onCreate attaches
 * a headless reward fragment under a fixed tag, onStart opens an SDK session and onStop closes it.
 * A Poptart delivered by either session callback flows through onPoptart into that fragment for
 * display. Every SDK call goes through a static wrapper that returns null, false or nothing when
 * the SDK is disabled, and otherwise times the call with StartTimeStats.
 */
package com.solravel.kiip;

import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.facebook.react.bridge.ReactApplicationContext;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import me.lorlato.sdk.Kiip;
import me.lorlato.sdk.KiipFragmentCompat;
import me.lorlato.sdk.Poptart;

/**
 * Just a dummy Activity with a KiipFragmentCompat instance,
 * which can be extended by others to manage to their own FragmentActivity's.
 */
public class KiipFragmentActivity extends FragmentActivity {

    private ReactApplicationContext mReactApplicationContext;
    private final static String TAG = "KiipFragmentActivity";

    /**
     * Kiip Fragment used to show Kiip reward.
     */
    private KiipFragmentCompat mKiipFragment;

    /** Kiip Fragment tag */
    private static final String KIIP_TAG = "kiip_fragment_tag";

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the fragment manager has already restored the fragment, so it is looked
        // up by tag; adding a new one here would leave two.
        if (savedInstanceState != null) {
            mKiipFragment = (KiipFragmentCompat) getSupportFragmentManager().findFragmentByTag(KIIP_TAG);
        } else {
            // On a fresh start the wrapper returns null when the SDK is disabled; then no fragment
            // is added and mKiipFragment stays null.
            mKiipFragment = safedk_KiipFragmentCompat_init();
            if (mKiipFragment != null) {
                getSupportFragmentManager().beginTransaction().add(mKiipFragment, KIIP_TAG).commit();
            }
        }
    }

    @Override
    protected void onStart () {
        super.onStart();
        // getInstance yields null when the SDK is disabled, but startSession checks the same flag
        // first and returns false before using it.
        safedk_Kiip_startSession(safedk_Kiip_getInstance(),
                new Kiip.Callback() {
            @Override
            public void onFailed (Kiip kp, Exception exception) {
                // Failures are only logged, and the activity carries on without a session.
                Log.w(TAG, "startSession failed: " + exception.getMessage());
            }

            @Override
            public void onFinished (Kiip kp, Poptart poptart) {
                // A poptart returned on session start is routed through the overridable onPoptart,
                // so subclasses can intercept it.
                KiipFragmentActivity.this.onPoptart(poptart);
            }
        });
    }

    @Override
    protected void onStop () {
        super.onStop();
        // Closing the session mirrors onStart, and a poptart can also arrive when the session
        // ends.
        safedk_Kiip_endSession(safedk_Kiip_getInstance(),
                new Kiip.Callback() {
            @Override
            public void onFailed (Kiip kp, Exception exception) {
                Log.w(TAG, "endSession failed: " + exception.getMessage());
            }

            @Override
            public void onFinished (Kiip kp, Poptart poptart) {
                KiipFragmentActivity.this.onPoptart(poptart);
            }
        });
    }

    @Override
    public void onAttachFragment(Fragment f) {
        super.onAttachFragment(f);
    }

    /**
     * Overridable method for any Activity/FragmentActivity with which KiipFragmentCompat instance
     * can be used.
     * @param poptart instance to be shown.
     */
    public void onPoptart (Poptart poptart) {
        // With the SDK disabled, the wrapper returns before touching the fragment, so a null
        // mKiipFragment is not dereferenced in that case.
        safedk_KiipFragmentCompat_showPoptart(mKiipFragment, poptart);
    }

    // Creates the Kiip fragment only when the SDK is enabled, otherwise returns null
    public static KiipFragmentCompat safedk_KiipFragmentCompat_init() {
        Logger.d("Kiip|SafeDK: Call> Lme/lorlato/sdk/KiipFragmentCompat;-><init>()V");
        if (!DexBridge.isSDKEnabled("me.lorlato")) {
            return null;
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("me.lorlato", "Lme/lorlato/sdk/KiipFragmentCompat;-><init>()V");
        KiipFragmentCompat fragment = new KiipFragmentCompat();
        stats.stopMeasure("Lme/lorlato/sdk/KiipFragmentCompat;-><init>()V");
        return fragment;
    }

    /**
     * Shows the poptart through the fragment only when the SDK is enabled, timing the call.
     */
    public static void safedk_KiipFragmentCompat_showPoptart(KiipFragmentCompat fragment,
            Poptart poptart) {
        Logger.d("Kiip|SafeDK: Call> Lme/lorlato/sdk/KiipFragmentCompat;->showPoptart(Lme/lorlato/sdk/Poptart;)V");
        if (!DexBridge.isSDKEnabled("me.lorlato")) {
            return;
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("me.lorlato", "Lme/lorlato/sdk/KiipFragmentCompat;->showPoptart(Lme/lorlato/sdk/Poptart;)V");
        fragment.showPoptart(poptart);
        stats.stopMeasure("Lme/lorlato/sdk/KiipFragmentCompat;->showPoptart(Lme/lorlato/sdk/Poptart;)V");
    }

    /**
     * Ends the session only when the SDK is enabled; otherwise it returns false without touching
     * kiip.
     */
    public static boolean safedk_Kiip_endSession(Kiip kiip, Kiip.Callback callback) {
        Logger.d("Kiip|SafeDK: Call> Lme/lorlato/sdk/Kiip;->endSession(Lme/lorlato/sdk/Kiip$Callback;)Z");
        if (!DexBridge.isSDKEnabled("me.lorlato")) {
            return false;
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("me.lorlato", "Lme/lorlato/sdk/Kiip;->endSession(Lme/lorlato/sdk/Kiip$Callback;)Z");
        boolean ended = kiip.endSession(callback);
        stats.stopMeasure("Lme/lorlato/sdk/Kiip;->endSession(Lme/lorlato/sdk/Kiip$Callback;)Z");
        return ended;
    }

    /**
     * Returns the SDK singleton, or null when the SDK is disabled, so callers must not use the
     * result unchecked.
     */
    public static Kiip safedk_Kiip_getInstance() {
        Logger.d("Kiip|SafeDK: Call> Lme/lorlato/sdk/Kiip;->getInstance()Lme/lorlato/sdk/Kiip;");
        if (!DexBridge.isSDKEnabled("me.lorlato")) {
            return null;
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("me.lorlato", "Lme/lorlato/sdk/Kiip;->getInstance()Lme/lorlato/sdk/Kiip;");
        Kiip kiip = Kiip.getInstance();
        stats.stopMeasure("Lme/lorlato/sdk/Kiip;->getInstance()Lme/lorlato/sdk/Kiip;");
        return kiip;
    }

    /**
     * Starts the session only when the SDK is enabled; otherwise it returns false, so the null
     * kiip from a disabled getInstance is never used.
     */
    public static boolean safedk_Kiip_startSession(Kiip kiip, Kiip.Callback callback) {
        Logger.d("Kiip|SafeDK: Call> Lme/lorlato/sdk/Kiip;->startSession(Lme/lorlato/sdk/Kiip$Callback;)Z");
        if (!DexBridge.isSDKEnabled("me.lorlato")) {
            return false;
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("me.lorlato", "Lme/lorlato/sdk/Kiip;->startSession(Lme/lorlato/sdk/Kiip$Callback;)Z");
        boolean started = kiip.startSession(callback);
        stats.stopMeasure("Lme/lorlato/sdk/Kiip;->startSession(Lme/lorlato/sdk/Kiip$Callback;)Z");
        return started;
    }

}
