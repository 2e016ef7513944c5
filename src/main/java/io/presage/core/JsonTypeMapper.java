/*
 * Maps a RequestPayload to and from JSON by wrapping the base mapper and adding one integer type
 * field. Reading stores that field into the inherited type before the base mapper parses the rest.
 * Writing lets the base mapper build the object and then adds the field. The field's key is set by
 * a static initialiser at class load, so it stays null if the SDK was disabled then.
 */
package io.presage.core;

import android.content.Context;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonTypeMapper extends BaseJsonMapper {
    private static String keyType;

    // SafeDK instrumentation: the key is only loaded while the SDK is enabled
    static {
        Logger.d("Ogury|SafeDK: Execution> Lio/presage/core/IllllIII;-><clinit>()V");
        if (DexBridge.isSDKEnabled("io.presage")) {
            StartTimeStats instance = StartTimeStats.getInstance();
            instance.startMeasure("io.presage", "Lio/presage/core/IllllIII;-><clinit>()V");
            initKey();
            instance.stopMeasure("Lio/presage/core/IllllIII;-><clinit>()V");
        }
    }

    public JsonTypeMapper(Context context) {
        super(context);
    }

    static void initKey() {
        keyType = StringKeys.Payload.TYPE;
    }

    @Override
    public final RequestPayload fromJson(JSONObject jSONObject) throws JsonParseException {
        try {
            // A missing or non-integer value raises JSONException, which is wrapped below, and the
            // base parse is then skipped.
            type = jSONObject.getInt(keyType);
            return super.fromJson(jSONObject);
        } catch (JSONException e) {
            throw new JsonParseException(e);
        }
    }

    @Override
    public final JSONObject toJson(RequestPayload requestPayload) {
        try {
            try {
                JSONObject json = super.toJson(requestPayload);
                // Always writes 3 as the type whatever the payload holds, replacing any value
                // already stored under that key.
                json.put(keyType, 3);
                return json;
            } catch (JSONException e) {
                throw new JsonParseException(e);
            }
        } catch (Throwable undeclared) {
            // JsonParseException is checked but toJson declares nothing, so it is rethrown through
            // the helper. Runtime exceptions also pass through this catch unchanged.
            throw rethrowUnchecked(undeclared);
        }
    }

    // Throws a checked exception from a method that does not declare it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site and the cast is erased, so the
        // original Throwable is thrown as it is. No return value is ever produced; the return type
        // only lets callers write throw.
        throw (T) thrown;
    }
}
