/*
 * Builds a property map describing the device when the object is constructed. A background thread
 * then adds the advertising id and its limit flag once Play services answers, so a reader of
 * getProps may see the map with or without those two keys. ConcurrentHashMap lets that thread
 * write while other threads read.
 */
package com.calsavex.ads.device;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.webkit.WebSettings;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The device properties sent with every call; the advertising id is added once Play services
 * answers.
 */
public class DeviceDescriptor {
    private final Map<String, Object> props = new ConcurrentHashMap<>();
    private final int pxWidth;
    private final int pxHeight;

    public DeviceDescriptor(final Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        pxWidth = metrics.widthPixels;
        pxHeight = metrics.heightPixels;

        props.put("ua", WebSettings.getDefaultUserAgent(context));
        props.put("os", "android");
        props.put("osVersion", Build.VERSION.RELEASE);
        props.put("model", Build.MODEL);
        props.put("w", pxWidth);
        props.put("h", pxHeight);
        props.put("lang", Locale.getDefault().getLanguage());

        // The lookup runs off the calling thread. If it fails, both advertising keys stay absent
        // and only a warning is logged.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AdvertisingIdClient.AdInfo info = AdvertisingIdClient.getAdvertisingInfo(context);
                    // ConcurrentHashMap rejects null values, so a null id throws inside the try
                    // and is handled as a failure.
                    props.put("advertisingId", info.getId());
                    props.put("lat", info.isLimitAdTrackingEnabled());
                } catch (Exception e) {
                    Log.w("com.calsavex.ads.device", "No advertising id: " + e);
                }
            }
        }).start();
    }

    public Map<String, Object> getProps() {
        return props;
    }

    public int getPxWidth() {
        return pxWidth;
    }

    public int getPxHeight() {
        return pxHeight;
    }
}
