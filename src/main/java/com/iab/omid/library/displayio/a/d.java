/*
 * Watches system settings changes and turns each one into a volume value, which is reported to d.a
 * only when it differs from the last one. The value comes from the music stream's current and
 * maximum levels passed through c.a. a() must run first: it reports the starting value and then
 * registers the observer, and b() unregisters it.
 */
package com.iab.omid.library.displayio.a;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;
import android.provider.Settings;

import com.safedk.android.internal.partials.DisplayioPimBridge;

public final class d extends ContentObserver {

    private final Context a;
    private final AudioManager b;
    private final a c;
    private final c d;
    /**
     * Last value passed to d.a; 0 until a() stores the first reading.
     */
    private float e;

    public d(Handler handler, Context context, a normalizer, c listener) {
        super(handler);

        this.a = context;
        this.b = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        this.c = normalizer;
        this.d = listener;
    }

    private boolean a(float volume) {
        return volume != e;
    }

    private float c() {
        int volume = b.getStreamVolume(AudioManager.STREAM_MUSIC);
        int maxVolume = b.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        return c.a(volume, maxVolume);
    }

    private void d() {
        d.a(e);
    }

    public void a() {
        e = c();
        d();
        // The URI covers all system settings and descendants are included, so onChange also fires
        // for changes that are not about volume.
        DisplayioPimBridge.contentResolverRegisterContentObserver(a.getContentResolver(), Settings.System.CONTENT_URI, true, this);
    }

    public void b() {
        a.getContentResolver().unregisterContentObserver(this);
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);

        float volume = c();
        // Example: if e is 0.5 and an unrelated setting changes, c() again gives 0.5, so nothing
        // is reported.
        if (a(volume)) {
            e = volume;
            d();
        }
    }

}
