// Stand-in for Firebase (a Google service, not served here): only the members this tree calls.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * A push message as it arrives in the intent extras: its fields under their wire keys, every
 * other string extra being the message's data.
 */
public class RemoteMessage {
  private final Bundle mBundle;

  public RemoteMessage(Bundle bundle) {
    mBundle = bundle;
  }

  public String getCollapseKey() {
    return mBundle.getString("collapse_key");
  }

  public Map<String, String> getData() {
    Map<String, String> data = new HashMap<>();
    for (String key : mBundle.keySet()) {
      Object value = mBundle.get(key);
      if (value instanceof String && !key.startsWith("google.") && !key.equals("from")
          && !key.equals("message_type") && !key.equals("collapse_key")) {
        data.put(key, (String) value);
      }
    }
    return data;
  }

  public String getFrom() {
    return mBundle.getString("from");
  }

  public String getMessageId() {
    return mBundle.getString("google.message_id");
  }

  public String getMessageType() {
    return mBundle.getString("message_type");
  }

  public long getSentTime() {
    return mBundle.getLong("google.sent_time");
  }

  public String getTo() {
    return mBundle.getString("google.to");
  }

  public int getTtl() {
    return mBundle.getInt("google.ttl");
  }
}
