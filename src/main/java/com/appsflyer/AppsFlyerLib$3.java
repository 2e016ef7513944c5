/*
 * Callback for an attribution lookup. On success, ॱ merges the received entries into the held
 * attribution map, stores the map as JSON under "deeplinkAttribution" through access$7600, and
 * then passes it to access$8400. On failure, ˋ acts only when ˏॱ is non-null: it stores the
 * current map and calls onAttributionFailure on ˏॱ with the error.
 */
package com.appsflyer;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

final class AppsFlyerLib$3 implements q.e {
    private AppsFlyerLib lib;
    private Map attribution;
    /**
     * Held weakly, so storeAttribution writes nothing once the Context has been collected.
     */
    private WeakReference contextReference;

    AppsFlyerLib$3(AppsFlyerLib lib, Map map, WeakReference reference) {
        this.lib = lib;
        this.attribution = map;
        this.contextReference = reference;
    }

    @Override
    public final void ॱ(Map<String, String> map) {
        // Incoming entries overwrite any same key already held in attribution.
        Iterator iterator = map.keySet().iterator();

        while(iterator.hasNext()) {
            String key = (String)iterator.next();
            this.attribution.put(key, map.get(key));
        }

        this.storeAttribution(this.attribution);
        AppsFlyerLib.access$8400(this.attribution);
    }

    @Override
    public final void ˋ(String error) {
        // When ˏॱ is null, a failure neither stores the map nor reports the error.
        if (AppsFlyerLib.ˏॱ != null) {
            this.storeAttribution(this.attribution);
            AppsFlyerLib.ˏॱ.onAttributionFailure(error);
        }

    }

    private void storeAttribution(Map<String, String> map) {
        if (this.contextReference.get() != null) {
            String json = (new JSONObject(map)).toString();
            AppsFlyerLib.access$7600((Context)this.contextReference.get(), "deeplinkAttribution", json);
        }

    }
}
