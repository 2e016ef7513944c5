/*
 * An immutable pair of an int type and a JSON data object; BaseJsonMapper reads and writes this
 * unit.
 */
package io.presage.core;

import org.json.JSONObject;

/**
 * A request's typed payload.
 */
public final class RequestPayload {
    private final int type;
    private final JSONObject data;

    public RequestPayload(int type, JSONObject data) {
        this.type = type;
        this.data = data;
    }

    public final int getType() {
        return this.type;
    }

    public final JSONObject getData() {
        // Returns the stored object itself, so changes a caller makes to it show in this payload.
        return this.data;
    }
}
