/*
 * Watches system settings and pushes the media stream volume, scaled to 0–1, to the ad activity
 * whenever a setting changes. registerService must run before any callback arrives, and
 * unregisterService detaches it from the same application content resolver.
 */
package com.pelmevex.android.viewability;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;
import android.provider.Settings;

import com.pelmevex.android.core.AdViewActivity;
import com.pelmevex.android.utils.Loggy;
import com.safedk.android.internal.partials.PelmeVexPimBridge;

public class VolumeContentObserver extends ContentObserver {

    private AdViewActivity adViewActivity;
    private AudioManager audioManager;

    public VolumeContentObserver(Handler handler, AdViewActivity adViewActivity) {
        super(handler);
        this.adViewActivity = adViewActivity;

        // The AudioManager is fetched once and reused by both volume reads.
        audioManager = (AudioManager) adViewActivity.getSystemService(Context.AUDIO_SERVICE);
    }

    public float currentVolumeRightNow() {
        int audio = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Divides by the stream's real maximum so the result stays within 0-1.
        return audio / (float) audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * Fires for any change under the system settings URI, including its descendants, not only for
     * volume changes. It recomputes the ratio; for example, a volume of 7 out of a maximum of 15
     * gives about 0.467 for setVolumeForJS.
     */
    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);

        int currentVolume =
            audioManager.getStreamVolume(
                AudioManager.STREAM_MUSIC);
        float audio = currentVolume / (float) audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        adViewActivity.setVolumeForJS(audio);

        Loggy.adViewGroup("Volume now " + audio);
    }

    /**
     * Returns false, so changes this observer causes itself are not reported back to it.
     */
    @Override
    public boolean deliverSelfNotifications() {
        return false;
    }

    /**
     * Registers for descendants as well as the settings URI itself, so a change to any single
     * setting triggers onChange.
     */
    public void registerService() {
        PelmeVexPimBridge.contentResolverRegisterContentObserver(adViewActivity.getApplicationContext()
            .getContentResolver(), Settings.System.CONTENT_URI, true, this);
    }

    public void unregisterService() {
        adViewActivity.getApplicationContext().getContentResolver().unregisterContentObserver(this);
    }
}
