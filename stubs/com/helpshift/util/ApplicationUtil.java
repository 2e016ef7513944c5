// Stand-in for the Helpshift support SDK (a support service, not rebuilt): only the members this tree calls.
package com.helpshift.util;

import android.app.NotificationManager;
import android.content.Context;

public class ApplicationUtil {
  public static void cancelNotification(Context context, String tag, int id) {
    ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(tag, id);
  }
}
