// Stand-in for the OMID inmarket build's internals: the device volume source (music stream, 0..1).
package com.iab.omid.library.inmarket.a;

import android.content.Context;
import android.media.AudioManager;

public class a {
    public float a(Context context) {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        return max <= 0 ? 0f : audio.getStreamVolume(AudioManager.STREAM_MUSIC) / (float) max;
    }
}
