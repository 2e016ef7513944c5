// Stand-in for Firebase (a Google service, not served here): only the members this tree calls.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigException extends Exception {
  public FirebaseRemoteConfigException(String message) {
    super(message);
  }

  public FirebaseRemoteConfigException(String message, Throwable cause) {
    super(message, cause);
  }
}
