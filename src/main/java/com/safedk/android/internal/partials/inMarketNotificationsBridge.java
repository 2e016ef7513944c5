/*
 * Wraps notify and cancel for one fixed package, logging each call and performing it only when
 * notifications are enabled for that package.
 */
package com.safedk.android.internal.partials;

import android.app.Notification;
import android.app.NotificationManager;

import com.safedk.android.utils.Logger;

public class inMarketNotificationsBridge {

    public static void notificationManagerNotify(NotificationManager targetInstance, int id, Notification notification) {
        Logger.d("inMarketNotifications|SafeDK: Partial-Notifications> Lcom/safedk/android/internal/partials/inMarketNotificationsBridge;->notificationManagerNotify(Landroid/app/NotificationManager;ILandroid/app/Notification;)V");
        if (NotificationsBridge.isNotificationsEnabled("com.nortafen.m2m")) {
            // When disabled the notification is dropped silently; the caller gets no sign that it
            // was not posted.
            targetInstance.notify(id, notification);
        }
    }

    public static void notificationManagerCancel(NotificationManager targetInstance, int id) {
        Logger.d("inMarketNotifications|SafeDK: Partial-Notifications> Lcom/safedk/android/internal/partials/inMarketNotificationsBridge;->notificationManagerCancel(Landroid/app/NotificationManager;I)V");
        if (NotificationsBridge.isNotificationsEnabled("com.nortafen.m2m")) {
            // cancel is gated as well, so a notification posted earlier stays up if the switch is
            // later turned off.
            targetInstance.cancel(id);
        }
    }
}
