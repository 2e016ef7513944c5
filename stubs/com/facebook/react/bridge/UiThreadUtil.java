// Stand-in for React Native (host runtime, not run here): only the members this tree calls.
package com.facebook.react.bridge;

import android.os.Handler;
import android.os.Looper;

public class UiThreadUtil {
  private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

  public static boolean isOnUiThread() {
    return Looper.getMainLooper().getThread() == Thread.currentThread();
  }

  public static void runOnUiThread(Runnable runnable) {
    runOnUiThread(runnable, 0);
  }

  public static void runOnUiThread(Runnable runnable, long delayInMs) {
    sMainHandler.postDelayed(runnable, delayInMs);
  }
}
