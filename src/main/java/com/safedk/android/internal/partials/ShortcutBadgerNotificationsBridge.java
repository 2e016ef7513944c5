/*
 * Gates notification posting made under the "me.leolin.shortcutbadger" key through
 * NotificationsBridge.
 */
package com.safedk.android.internal.partials;

import android.app.Notification;
import android.app.NotificationManager;

import com.safedk.android.utils.Logger;

public class ShortcutBadgerNotificationsBridge {

    public static void notificationManagerNotify(NotificationManager targetInstance,int id,Notification notification) {
        Logger.d("ShortcutBadgerNotifications|SafeDK: Partial-Notifications> Lcom/safedk/android/internal/partials/ShortcutBadgerNotificationsBridge;->notificationManagerNotify(Landroid/app/NotificationManager;ILandroid/app/Notification;)V");
        // When refused, the notify call is skipped silently: nothing with this id is posted or
        // updated, and the caller gets no signal.
        if (NotificationsBridge.isNotificationsEnabled("me.leolin.shortcutbadger")) {
            targetInstance.notify(id, notification);
        }
    }
}
