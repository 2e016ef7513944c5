/*
 * An exception carrying an HTTP status code, whose construction and status lookup are logged and
 * timed through SafeDK depending on whether the SDK "com.google.firebase.remoteconfig" is enabled.
 * A public constructor logs, fetches the StartTimeStats instance and chains to a private overload.
 * That overload logs again and turns the DexBridge result into an enabled flag, which the boolean
 * overload uses to pick the real message and code or a fixed disabled message. The public
 * constructor then stops the timing. getHttpStatusCode answers 0 while the SDK is disabled and
 * otherwise times the unmeasured getter.
 */
package com.google.firebase.remoteconfig;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public class FirebaseRemoteConfigServerException extends FirebaseRemoteConfigException {
   /**
    * Stays at its default of 0 when the object was built while the SDK was disabled.
    */
   private int httpStatusCode;

   private FirebaseRemoteConfigServerException(int code, String message, StartTimeStats stats) {
      // The boolean from logAndStartMeasure chooses the branch taken in the next constructor; the
      // stats parameter only separates this overload's signature from the public one.
      this(code, message, logAndStartMeasure("FirebaseRemoteConfig|SafeDK: Execution> Lcom/google/firebase/remoteconfig/FirebaseRemoteConfigServerException;-><init>(ILjava/lang/String;)V", "com.google.firebase.remoteconfig|Lcom/google/firebase/remoteconfig/FirebaseRemoteConfigServerException;-><init>(ILjava/lang/String;)V"));
   }

   private FirebaseRemoteConfigServerException(int code, String message, Throwable cause, StartTimeStats stats) {
      this(code, message, cause, logAndStartMeasure("FirebaseRemoteConfig|SafeDK: Execution> Lcom/google/firebase/remoteconfig/FirebaseRemoteConfigServerException;-><init>(ILjava/lang/String;Ljava/lang/Throwable;)V", "com.google.firebase.remoteconfig|Lcom/google/firebase/remoteconfig/FirebaseRemoteConfigServerException;-><init>(ILjava/lang/String;Ljava/lang/Throwable;)V"));
   }

   // While the SDK is disabled only the fixed message is kept; no status code and no cause.
   private FirebaseRemoteConfigServerException(int code, String message, boolean enabled) {
      super(enabled ? message : "SafeDK: SDK com.google.firebase.remoteconfig has been disabled");
      if(enabled) {
         this.httpStatusCode = code;
      }
   }

   private FirebaseRemoteConfigServerException(int code, String message, Throwable cause, boolean enabled) {
      super(enabled ? message : "SafeDK: SDK com.google.firebase.remoteconfig has been disabled", enabled ? cause : null);
      if(enabled) {
         this.httpStatusCode = code;
      }
   }

   /**
    * Logs, then passes on DexBridge.startMeasureIfSDKEnabled's result, which the private
    * constructors use as their enabled flag.
    */
   private static boolean logAndStartMeasure(String logMessage, String measureKey) {
      Logger.d(logMessage);
      return DexBridge.startMeasureIfSDKEnabled(measureKey);
   }

   private static StartTimeStats logAndGetStats(String logMessage) {
      Logger.d(logMessage);
      return StartTimeStats.getInstance();
   }

   /**
    * Reads the field with no logging or timing; getHttpStatusCode calls it inside its own
    * measurement.
    */
   public int getHttpStatusCodeUnmeasured() {
      return this.httpStatusCode;
   }

   public FirebaseRemoteConfigServerException(int code, String message) {
      this(code, message, logAndGetStats("FirebaseRemoteConfig|SafeDK: Execution> Lcom/google/firebase/remoteconfig/FirebaseRemoteConfigServerException;-><init>(ILjava/lang/String;)V"));
      // Runs on both the enabled and disabled paths, once the chained constructors have finished.
      StartTimeStats.getInstance().stopMeasure("Lcom/google/firebase/remoteconfig/FirebaseRemoteConfigServerException;-><init>(ILjava/lang/String;)V");
   }

   public FirebaseRemoteConfigServerException(int code, String message, Throwable cause) {
      this(code, message, cause, logAndGetStats("FirebaseRemoteConfig|SafeDK: Execution> Lcom/google/firebase/remoteconfig/FirebaseRemoteConfigServerException;-><init>(ILjava/lang/String;Ljava/lang/Throwable;)V"));
      StartTimeStats.getInstance().stopMeasure("Lcom/google/firebase/remoteconfig/FirebaseRemoteConfigServerException;-><init>(ILjava/lang/String;Ljava/lang/Throwable;)V");
   }

   public int getHttpStatusCode() {
      Logger.d("FirebaseRemoteConfig|SafeDK: Execution> Lcom/google/firebase/remoteconfig/FirebaseRemoteConfigServerException;->getHttpStatusCode()I");
      // The check happens on every call, so an exception built with 503 while enabled returns 0
      // here once the SDK is disabled, while getHttpStatusCodeUnmeasured still returns 503.
      if(!DexBridge.isSDKEnabled("com.google.firebase.remoteconfig")) {
         return 0;
      } else {
         StartTimeStats stats = StartTimeStats.getInstance();
         stats.startMeasure("com.google.firebase.remoteconfig", "Lcom/google/firebase/remoteconfig/FirebaseRemoteConfigServerException;->getHttpStatusCode()I");
         int code = this.getHttpStatusCodeUnmeasured();
         stats.stopMeasure("Lcom/google/firebase/remoteconfig/FirebaseRemoteConfigServerException;->getHttpStatusCode()I");
         return code;
      }
   }
}
