/*
 * Builds a RemoteMessage from a raw extras Bundle and checks the bridge map that
 * MessagingSerializer.parseRemoteMessage makes from it. It also checks that
 * FirebaseRemoteConfigServerException keeps its status code, message and cause.
 */
package com.google.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.os.Bundle;

import com.facebook.react.bridge.WritableMap;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigServerException;

import io.invertase.firebase.messaging.MessagingSerializer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The push message serializer and the Remote Config server exception. */
@RunWith(RobolectricTestRunner.class)
public class FirebaseFragmentsTest {

  @Test
  public void remoteMessageBecomesABridgeMapWithoutItsMissingFields() {
    // The prefixed google keys become the message's own fields, while the unprefixed offer key is
    // read back from the data map.
    Bundle extras = new Bundle();
    extras.putString("from", "1234");
    extras.putString("google.message_id", "m1");
    extras.putLong("google.sent_time", 1700000000000L);
    extras.putInt("google.ttl", 60);
    extras.putString("offer", "gold");
    WritableMap message = MessagingSerializer.parseRemoteMessage(new RemoteMessage(extras));
    assertEquals("1234", message.getString("from"));
    assertEquals("m1", message.getString("messageId"));
    // sentTime crosses the bridge as a double; casting it back to long recovers the exact
    // millisecond value.
    assertEquals(1700000000000L, (long) message.getDouble("sentTime"));
    assertEquals(60, message.getInt("ttl"));
    assertEquals("gold", message.getMap("data").getString("offer"));
    // Fields that were never set in the Bundle are left out of the map rather than written as
    // null.
    assertFalse(message.hasKey("collapseKey") || message.hasKey("to") || message.hasKey("messageType"));
  }

  @Test
  public void serverExceptionCarriesItsCodeMessageAndCause() {
    Exception cause = new java.io.IOException("reset");
    FirebaseRemoteConfigServerException e = new FirebaseRemoteConfigServerException(503, "fetch failed", cause);
    assertEquals(503, e.getHttpStatusCode());
    assertEquals("fetch failed", e.getMessage());
    assertSame(cause, e.getCause());
    // The two-argument constructor still records the status code, here 404.
    assertEquals(404, new FirebaseRemoteConfigServerException(404, "missing").getHttpStatusCode());
  }
}
