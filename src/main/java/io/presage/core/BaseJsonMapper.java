/*
 * Converts between RequestPayload and its JSON form. fromJson reads only the data object and takes
 * the type from the type field, which stays 0 until a subclass sets it. toJson writes both the
 * payload's own type and its data. A parse failure comes out as JsonParseException, not
 * JSONException.
 */
package io.presage.core;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Maps a RequestPayload to and from JSON: the payload's data under the data key, with the type
 * that subclasses read into type.
 */
public class BaseJsonMapper {
    protected final Context context;
    protected int type;

    public BaseJsonMapper(Context context) {
        this.context = context;
    }

    public RequestPayload fromJson(JSONObject json) throws JsonParseException {
        try {
            // getJSONObject throws when data is missing or is not an object, as in {"data":5}; the
            // exception is wrapped so callers catch one type.
            return new RequestPayload(this.type, json.getJSONObject(StringKeys.Payload.DATA));
        } catch (JSONException e) {
            throw new JsonParseException(e);
        }
    }

    public JSONObject toJson(RequestPayload payload) throws JSONException {
        // For type 2 and data {"a":1}, this yields {"type":2,"data":{"a":1}}; fromJson ignores
        // that type key when reading it back.
        return new JSONObject().put(StringKeys.Payload.TYPE, payload.getType()).put(StringKeys.Payload.DATA, payload.getData());
    }
}
