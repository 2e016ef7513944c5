/*
 * Turns a Firebase RemoteMessage into a React Native WritableMap for the JavaScript side.
 * parseRemoteMessage reads every field through one of the safeGet wrappers. It copies string
 * fields only when they are non-null, nests the string data entries under "data", and stores
 * sentTime and ttl as doubles. Each wrapper logs the call, then asks DexBridge whether the
 * messaging SDK is enabled. If not, it returns DexBridge's empty object for the type, or 0 for the
 * numeric getters, without touching the message; otherwise the real getter runs between
 * StartTimeStats startMeasure and stopMeasure calls.
 */
package io.invertase.firebase.messaging;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.google.firebase.messaging.RemoteMessage;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import java.util.Map;

public class MessagingSerializer {
  /**
   * Absent string fields become missing keys rather than null entries, while "data", "sentTime"
   * and "ttl" are always written. A message read with the SDK disabled still yields a map with
   * those three keys, with both numbers at 0.
   */
  public static WritableMap parseRemoteMessage(RemoteMessage message) {
    WritableMap messageMap = Arguments.createMap();
    WritableMap dataMap = Arguments.createMap();

    // Each string field is fetched twice, once for the null test and once for the put, so every
    // field logs and measures two calls.
    if (safeGetCollapseKey(message) != null) {
      messageMap.putString("collapseKey", safeGetCollapseKey(message));
    }

    // add data map
    if (safeGetData(message) != null) {
      // The raw Map from safeGetData is cast unchecked to String keys and values, and each entry
      // is copied into dataMap as a string.
      for (Map.Entry<String, String> d : ((Map<String, String>) safeGetData(message)).entrySet()) {
        dataMap.putString(d.getKey(), d.getValue());
      }
    }

    messageMap.putMap("data", dataMap);

    if (safeGetFrom(message) != null) {
      messageMap.putString("from", safeGetFrom(message));
    }

    if (safeGetMessageId(message) != null) {
      messageMap.putString("messageId", safeGetMessageId(message));
    }

    if (safeGetMessageType(message) != null) {
      messageMap.putString("messageType", safeGetMessageType(message));
    }

    // WritableMap has no long setter, so the long millisecond time goes in as a double, which
    // stays exact for values up to 2^53.
    messageMap.putDouble("sentTime", safeGetSentTime(message));

    if (safeGetTo(message) != null) {
      messageMap.putString("to", safeGetTo(message));
    }

    // The int ttl widens to a double without any loss.
    messageMap.putDouble("ttl", safeGetTtl(message));

    return messageMap;
  }

  // Reads the value only while the messaging SDK is enabled, timing the call; otherwise returns an empty value
  public static String safeGetCollapseKey(RemoteMessage message) {
    // The log line comes before the enabled check, so it is written even when the SDK is disabled.
    Logger.d("FirebaseCloudMessaging|SafeDK: Call> Lcom/google/firebase/messaging/RemoteMessage;->getCollapseKey()Ljava/lang/String;");
    // The enabled state is queried on every call rather than cached here.
    if (!DexBridge.isSDKEnabled("com.google.firebase.messaging")) {
      return (String) DexBridge.generateEmptyObject("Ljava/lang/String;");
    }
    StartTimeStats instance = StartTimeStats.getInstance();
    instance.startMeasure("com.google.firebase.messaging",
        "Lcom/google/firebase/messaging/RemoteMessage;->getCollapseKey()Ljava/lang/String;");
    // If the getter throws, the exception leaves the method before stopMeasure is reached, as
    // there is no finally block.
    String collapseKey = message.getCollapseKey();
    instance.stopMeasure("Lcom/google/firebase/messaging/RemoteMessage;->getCollapseKey()Ljava/lang/String;");
    return collapseKey;
  }

  /**
   * Follows the same pattern as safeGetCollapseKey but returns a raw Map; parseRemoteMessage tests
   * it for null before iterating.
   */
  public static Map safeGetData(RemoteMessage message) {
    Logger.d("FirebaseCloudMessaging|SafeDK: Call> Lcom/google/firebase/messaging/RemoteMessage;->getData()Ljava/util/Map;");
    if (!DexBridge.isSDKEnabled("com.google.firebase.messaging")) {
      return (Map) DexBridge.generateEmptyObject("Ljava/util/Map;");
    }
    StartTimeStats instance = StartTimeStats.getInstance();
    instance.startMeasure("com.google.firebase.messaging",
        "Lcom/google/firebase/messaging/RemoteMessage;->getData()Ljava/util/Map;");
    Map<String, String> data = message.getData();
    instance.stopMeasure("Lcom/google/firebase/messaging/RemoteMessage;->getData()Ljava/util/Map;");
    return data;
  }

  /**
   * Uses the same log, check and measure sequence as safeGetCollapseKey, reading the sender.
   */
  public static String safeGetFrom(RemoteMessage message) {
    Logger.d("FirebaseCloudMessaging|SafeDK: Call> Lcom/google/firebase/messaging/RemoteMessage;->getFrom()Ljava/lang/String;");
    if (!DexBridge.isSDKEnabled("com.google.firebase.messaging")) {
      return (String) DexBridge.generateEmptyObject("Ljava/lang/String;");
    }
    StartTimeStats instance = StartTimeStats.getInstance();
    instance.startMeasure("com.google.firebase.messaging",
        "Lcom/google/firebase/messaging/RemoteMessage;->getFrom()Ljava/lang/String;");
    String from = message.getFrom();
    instance.stopMeasure("Lcom/google/firebase/messaging/RemoteMessage;->getFrom()Ljava/lang/String;");
    return from;
  }

  public static String safeGetMessageId(RemoteMessage message) {
    Logger.d("FirebaseCloudMessaging|SafeDK: Call> Lcom/google/firebase/messaging/RemoteMessage;->getMessageId()Ljava/lang/String;");
    if (!DexBridge.isSDKEnabled("com.google.firebase.messaging")) {
      return (String) DexBridge.generateEmptyObject("Ljava/lang/String;");
    }
    StartTimeStats instance = StartTimeStats.getInstance();
    instance.startMeasure("com.google.firebase.messaging",
        "Lcom/google/firebase/messaging/RemoteMessage;->getMessageId()Ljava/lang/String;");
    String messageId = message.getMessageId();
    instance.stopMeasure("Lcom/google/firebase/messaging/RemoteMessage;->getMessageId()Ljava/lang/String;");
    return messageId;
  }

  public static String safeGetMessageType(RemoteMessage message) {
    Logger.d("FirebaseCloudMessaging|SafeDK: Call> Lcom/google/firebase/messaging/RemoteMessage;->getMessageType()Ljava/lang/String;");
    if (!DexBridge.isSDKEnabled("com.google.firebase.messaging")) {
      return (String) DexBridge.generateEmptyObject("Ljava/lang/String;");
    }
    StartTimeStats instance = StartTimeStats.getInstance();
    instance.startMeasure("com.google.firebase.messaging",
        "Lcom/google/firebase/messaging/RemoteMessage;->getMessageType()Ljava/lang/String;");
    String messageType = message.getMessageType();
    instance.stopMeasure("Lcom/google/firebase/messaging/RemoteMessage;->getMessageType()Ljava/lang/String;");
    return messageType;
  }

  /**
   * Unlike the String wrappers, this returns a literal 0L when the SDK is disabled, which
   * parseRemoteMessage writes as sentTime 0.
   */
  public static long safeGetSentTime(RemoteMessage message) {
    Logger.d("FirebaseCloudMessaging|SafeDK: Call> Lcom/google/firebase/messaging/RemoteMessage;->getSentTime()J");
    if (!DexBridge.isSDKEnabled("com.google.firebase.messaging")) {
      return 0L;
    }
    StartTimeStats instance = StartTimeStats.getInstance();
    instance.startMeasure("com.google.firebase.messaging",
        "Lcom/google/firebase/messaging/RemoteMessage;->getSentTime()J");
    long sentTime = message.getSentTime();
    instance.stopMeasure("Lcom/google/firebase/messaging/RemoteMessage;->getSentTime()J");
    return sentTime;
  }

  public static String safeGetTo(RemoteMessage message) {
    Logger.d("FirebaseCloudMessaging|SafeDK: Call> Lcom/google/firebase/messaging/RemoteMessage;->getTo()Ljava/lang/String;");
    if (!DexBridge.isSDKEnabled("com.google.firebase.messaging")) {
      return (String) DexBridge.generateEmptyObject("Ljava/lang/String;");
    }
    StartTimeStats instance = StartTimeStats.getInstance();
    instance.startMeasure("com.google.firebase.messaging",
        "Lcom/google/firebase/messaging/RemoteMessage;->getTo()Ljava/lang/String;");
    String to = message.getTo();
    instance.stopMeasure("Lcom/google/firebase/messaging/RemoteMessage;->getTo()Ljava/lang/String;");
    return to;
  }

  /**
   * When the SDK is disabled this returns 0, so ttl in the parsed map is 0 too.
   */
  public static int safeGetTtl(RemoteMessage message) {
    Logger.d("FirebaseCloudMessaging|SafeDK: Call> Lcom/google/firebase/messaging/RemoteMessage;->getTtl()I");
    if (!DexBridge.isSDKEnabled("com.google.firebase.messaging")) {
      return 0;
    }
    StartTimeStats instance = StartTimeStats.getInstance();
    instance.startMeasure("com.google.firebase.messaging",
        "Lcom/google/firebase/messaging/RemoteMessage;->getTtl()I");
    int ttl = message.getTtl();
    instance.stopMeasure("Lcom/google/firebase/messaging/RemoteMessage;->getTtl()I");
    return ttl;
  }
}
