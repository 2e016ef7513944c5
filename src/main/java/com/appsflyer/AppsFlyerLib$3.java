package com.appsflyer;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

final class AppsFlyerLib$3 implements q.e {
    private AppsFlyerLib ˋ;
    private Map ॱ;
    private WeakReference ˊ;

    AppsFlyerLib$3(AppsFlyerLib lib, Map map, WeakReference reference) {
        this.ˋ = lib;
        this.ॱ = map;
        this.ˊ = reference;
    }

    @Override
    public final void ॱ(Map<String, String> map) {
        // Incoming entries overwrite any same key already held in ॱ.
        Iterator iterator = map.keySet().iterator();

        while(iterator.hasNext()) {
            String key = (String)iterator.next();
            this.ॱ.put(key, map.get(key));
        }

        // The merged map is stored before it is passed on.
        this.ˎ(this.ॱ);
        AppsFlyerLib.access$8400(this.ॱ);
    }

    @Override
    public final void ˋ(String error) {
        // Nothing is stored or reported while AppsFlyerLib.ˏॱ is null.
        if (AppsFlyerLib.ˏॱ != null) {
            this.ˎ(this.ॱ);
            AppsFlyerLib.ˏॱ.onAttributionFailure(error);
        }

    }

    private void ˎ(Map<String, String> map) {
        // The context is weakly held; once it is collected, nothing is written.
        if (this.ˊ.get() != null) {
            String json = (new JSONObject(map)).toString();
            AppsFlyerLib.access$7600((Context)this.ˊ.get(), "deeplinkAttribution", json);
        }

    }
}
