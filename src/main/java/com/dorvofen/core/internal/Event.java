/*
 * Holds one outgoing record of endpoint, body, session id and event type, together with its
 * database row id. It moves that record between three forms: a ContentValues map for inserting, a
 * Cursor row for reading back, and a Parcel for passing between components. The row id stays -1
 * until setDbId or the Cursor constructor supplies one. Equality and hashing cover all five
 * fields, including the row id.
 */
package com.dorvofen.core.internal;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class Event implements Parcelable {

    /**
     * Row id, where -1 means not yet stored; toContentValues leaves it out, so it changes only
     * through setDbId, the Cursor constructor or a Parcel.
     */
    private long _id;

    private String mEndpoint;
    private String mBody;
    private String mSessionId;

    protected int mEventType;

    public static final int TYPE_INTERNAL = 0;
    public static final int TYPE_USER_GENERATED = 1;

    /**
     * Parcelable creator
     */
    public static final Creator<Event> CREATOR = new Creator<Event>() {
        public Event createFromParcel(Parcel source) {
            return new Event(source);
        }

        public Event[] newArray(int size) {
            return new Event[size];
        }
    };

    /**
     * Creates a new {@link Event} with the given endpoint and body.
     * 
     * @param endpoint Cannot be {@code null}.
     * @param body Cannot be {@code null}.
     */
    public Event(String endpoint, String body, String sessionId) {
        // The private constructor runs first and sets the id to -1 and the type to TYPE_INTERNAL,
        // so an event built here stays internal unless the four-argument constructor changes it.
        this();
        if (endpoint == null) {
            throw new IllegalArgumentException("Endpoint cannot be null");
        }
        if (body == null) {
            throw new IllegalArgumentException("Body cannot be null");
        }
        if (sessionId == null) {
            throw new IllegalArgumentException("Session id cannot be null");
        }
        mEndpoint = endpoint;
        mBody = body;
        mSessionId = sessionId;
    }
    
    /**
     * Creates a new {@link Event} with the given endpoint, body, and event type.
     * 
     * @param endpoint Cannot be {@code null}.
     * @param body Cannot be {@code null}.
     * @param eventType One of {@link #TYPE_INTERNAL} or {@link #TYPE_USER_GENERATED}
     */
    public Event(String endpoint, String body, String sessionId, int eventType ) {
        this(endpoint, body, sessionId);
        // Any value other than the two constants is ignored rather than rejected, so the event
        // keeps TYPE_INTERNAL; for example, eventType 7 leaves mEventType at 0.
        if(eventType == TYPE_INTERNAL || eventType == TYPE_USER_GENERATED) {
            mEventType = eventType;
        }
    }

    /**
     * Default constructor.
     */
    private Event() {
        this._id = -1;
        mEventType = TYPE_INTERNAL;
    }

    /**
     * Constructor for creating an {@link Event} from the database.
     * 
     * @param c
     */
    protected Event(Cursor c) {
        this();
        // Reads by fixed column position (0 id, 1 endpoint, 2 body, 3 event type, 4 session id),
        // so the query behind the cursor must select its columns in exactly this order.
        this._id = c.getLong(0);
        this.mEndpoint = c.getString(1);
        this.mBody = c.getString(2);
        this.mSessionId = c.getString(4);
        this.mEventType = c.getInt(3);
    }

    /**
     * Constructor for {@link Parcelable}.
     */
    Event(Parcel in) {
        // Reads fields in the same order writeToParcel writes them (long id, endpoint, body,
        // session id, int type); changing the order in only one of the two places would shift
        // every later field.
        this._id = in.readLong();
        this.mEndpoint = in.readString();
        this.mBody = in.readString();
        this.mSessionId = in.readString();
        mEventType = in.readInt();
    }

    // Getters/setters

    public void setDbId(long id) {
        this._id = id;
    }

    public long getId() {
        return _id;
    }

    public String getSessionId() {
        return mSessionId;
    }    
    
    public String getEndpoint() {
        return mEndpoint;
    }

    public void setEndpoint(String mEndpoint) {
        this.mEndpoint = mEndpoint;
    }

    public String getBody() {
        return mBody;
    }

    public void setBody(String mBody) {
        this.mBody = mBody;
    }

    public int getEventType() {
        return mEventType;
    }

    /**
     * @return A {@link ContentValues} object ready to be inserted in the
     *         database
     */
    public final ContentValues toContentValues() {
        // Keys are table column names, and the row id is deliberately not among them.
        ContentValues cv = new ContentValues();
        cv.put("body", mBody);
        cv.put("endpoint", mEndpoint);
        cv.put("event_type", mEventType);
        cv.put("session_id", mSessionId);

        return cv;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(_id);
        dest.writeString(mEndpoint);
        dest.writeString(mBody);
        dest.writeString(mSessionId);
        dest.writeInt(mEventType);
    }

    @Override
    public String toString() {
        return "Event [_id=" + _id + ", mEndpoint=" + mEndpoint + ", mBody=" + mBody + ", mSessionId=" + mSessionId + ", mEventType=" + mEventType + "]";
    }

    public String getAction() {
        String action = null;
        try {
            // Treats the body as a JSON object and returns its "action" string. If the body is not
            // valid JSON or has no "action" key, the JSONException falls through to returning the
            // whole body, so "ping" yields "ping" and {"action":"open"} yields "open".
            JSONObject jObj = new JSONObject(mBody);
            action = jObj.getString("action");
        } catch (JSONException e) {
            action = mBody;
        }
        return action;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Folds the 64-bit id into an int by XORing its upper and lower halves; for an unsaved
        // event with id -1 both halves are all ones, so this term contributes 0.
        result = prime * result + (int) (_id ^ (_id >>> 32));
        result = prime * result + ((mBody == null) ? 0 : mBody.hashCode());
        result = prime * result + ((mEndpoint == null) ? 0 : mEndpoint.hashCode());
        result = prime * result + mEventType;
        result = prime * result + ((mSessionId == null) ? 0 : mSessionId.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Requires an exact class match, so a subclass instance never equals a plain Event even
        // when every field is identical.
        if (getClass() != obj.getClass())
            return false;
        Event other = (Event) obj;
        // The row id takes part in equality, so an unsaved event with id -1 never equals its
        // stored copy that has a real id.
        if (_id != other._id) {
        	return false;
        }
        if (mBody == null) {
            if (other.mBody != null)
                return false;
        } else if (!mBody.equals(other.mBody)) {
            return false;
        }
        if (mEndpoint == null) {
            if (other.mEndpoint != null)
                return false;
        } else if (!mEndpoint.equals(other.mEndpoint)) {
            return false;
        }
        if (mEventType != other.mEventType) {
        	return false;
        }
        if (mSessionId == null) {
            if (other.mSessionId != null)
                return false;
        } else if (!mSessionId.equals(other.mSessionId)) {
            return false;
        }
        return true;
    }

}
