/*
 * Builds and posts the SDK's notifications, and splits one rich message into a title and a body.
 * sendNotification finds the host app's launch activity and packs the id, title, message and an
 * entry flag into an Intent aimed at it. It adds a signature through M2MServiceUtil and wraps the
 * Intent in a PendingIntent keyed by the notification id; dismissNotification cancels by that same
 * id. getTitle cuts a leading title from the rich message and getMessage returns the text after
 * it, so callers pass getTitle's result to getMessage. The static Intent helpers log each call and
 * accept a null Intent.
 */
package com.nortafen.m2m.internal.util;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.nortafen.m2m.internal.M2MServiceUtil;
import com.nortafen.m2m.internal.data.M2MSvcConfig;
import com.nortafen.m2m.internal.log.Log;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.internal.partials.inMarketNotificationsBridge;
import com.safedk.android.utils.Logger;

public class UiUtil {
    private UiUtil() {
    }

    /**
     * Does nothing; LongToast holds a Toast Runnable, but this method never posts it.
     */
    public static void toast(Context context, String message) {
    }

    /**
     * Raw resource id of the notification sound; it is read only for non-silent notifications,
     * where it becomes the last segment of an android.resource URI, so it must be set before such
     * a call.
     */
    public static int soundResId;
    /**
     * Title length cap used by getTitle; longer messages are cut after the first punctuation mark
     * or, failing that, at a word boundary within this many characters.
     */
    private static final int MAX_TITLE_CHARS = 30;

    @SuppressLint("InlinedApi")
    public static void sendNotification(Context context, int notificationId, String title, String message, boolean silent)
            throws ClassNotFoundException
    {
        final Context appContext = context.getApplicationContext();
        int notificationIconResId = M2MSvcConfig.instance(appContext).getNotificationDrawableId();
        M2MSvcConfig config = M2MSvcConfig.instance(context);
        String packageName = appContext.getPackageName();
        Intent packageLaunchIntent = appContext.getPackageManager().getLaunchIntentForPackage(packageName);
        // The activity named by the app's launch intent becomes the explicit target of the tap; if
        // Class.forName cannot load it, the ClassNotFoundException reaches the caller unchanged.
        String className = getIntentComponent(packageLaunchIntent).getClassName();
        Intent intent = null;
        try {
            intent = new Intent(appContext, Class.forName(className));
            setIntentPackage(intent, packageName);
            // The launched activity receives the id, title and message, plus a true m2m_entry
            // flag, as extras.
            putIntExtra(intent, "id", notificationId);
            putBooleanExtra(intent, "m2m_entry", true);
            putStringExtra(intent, "message", message);
            putStringExtra(intent, "title", title);

            M2MServiceUtil.addIntentSignature(context, intent);

            // Using notificationId as the request code keeps pending intents for different ids
            // apart; FLAG_UPDATE_CURRENT replaces the extras of an existing one with the same id,
            // and FLAG_IMMUTABLE is added from API 23, where it exists.
            PendingIntent activityIntent = PendingIntent.getActivity(appContext, notificationId, intent,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                            ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                            : PendingIntent.FLAG_UPDATE_CURRENT);

            String channelId = config.getNotificationChannelId();

            // A missing channel id only logs a warning here; the builder below still falls back to
            // a placeholder channel name.
            if (channelId == null) {
                if (context.getApplicationInfo().targetSdkVersion >= 26)
                    Log.PUB_INFO.w("WARN",
                            "M2MBeaconMonitor.setNotificationChannelId() must be called when targeting Android O and greater, in order to receive notifications on Android O devices");
            }

            // The channel constructor is used only when both the device and the app's target SDK
            // are API 26 or higher; otherwise the builder is created without a channel.
            NotificationCompat.Builder mBuilder =
                    (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && context.getApplicationInfo().targetSdkVersion >= 26) ?
                            new NotificationCompat.Builder(appContext, channelId != null ? channelId : "m2m_channel_id_notset") :
                            new NotificationCompat.Builder(appContext);

            mBuilder.setContentTitle(title)
                    .setContentIntent(activityIntent)
                    .setSmallIcon(notificationIconResId)
                    .setContentText(message);

            // BigTextStyle lets a long message expand past the single collapsed line.
            NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();

            style.bigText(message);

            mBuilder.setStyle(style);

            // Silent notifications keep only the default lights; otherwise the sound from
            // soundResId is set, along with default lights and vibration.
            if (silent)
            {
                mBuilder.setDefaults(NotificationCompat.DEFAULT_LIGHTS);
            }
            else
            {
                Uri soundUri = Uri.parse("android.resource://"+ packageName + "/" + soundResId);
                mBuilder.setSound(soundUri);
                mBuilder.setDefaults(NotificationCompat.DEFAULT_LIGHTS | NotificationCompat.DEFAULT_VIBRATE);
            }

            // Yank Notification upon read
            mBuilder.setAutoCancel(true);

            // Logged before build and notify, so the entry records the attempt even if posting
            // later fails.
            M2MServiceUtil.sendDeviceLogEntry(context, "log", "Notification Attempt:" + title);

            Notification notif = mBuilder.build();

            NotificationManager nm = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);

            // Posting under notificationId is what lets dismissNotification remove it with the
            // same id.
            inMarketNotificationsBridge.notificationManagerNotify(nm, notificationId, notif);

        } catch (ClassNotFoundException e) {
            throw e;
        }
    }

    public static void dismissNotification(Context context, int notificationId)
    {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        inMarketNotificationsBridge.notificationManagerCancel(nm, notificationId);
    }

    public static String getTitle(String notificationRichMessage)
    {
        // Messages of 30 characters or fewer pass through unchanged, and null becomes an empty
        // string.
        if ((notificationRichMessage != null) && (notificationRichMessage.length() > MAX_TITLE_CHARS)) {
            String[] splitRichMessage = notificationRichMessage.split("[,!.]");

            // Example: 'Check out the newest arrivals in store now' has no punctuation, so the
            // first piece is the whole text; its first 30 characters end with a space at index 29,
            // and cutting there gives 'Check out the newest arrivals'.
            if (splitRichMessage[0].length() > MAX_TITLE_CHARS) {
                notificationRichMessage = notificationRichMessage.substring(0, MAX_TITLE_CHARS);

                // Ensure we chop the title at a less than MAX_TITLE_CHARS
                // but on a word boundary
                int idx = notificationRichMessage.lastIndexOf(" ");
                // With no space in the first 30 characters, the hard 30-character cut stands.
                if (idx != -1) {
                    notificationRichMessage = notificationRichMessage.substring(0, idx);
                }
            } else if (notificationRichMessage.length() > splitRichMessage[0].length()) {
                // Example: 'Big sale today! Get 50% off all shoes now' has 'Big sale today' (14
                // chars) as its first piece, so cutting at 15 keeps the '!' and yields 'Big sale
                // today!'.
                notificationRichMessage = notificationRichMessage.substring(0, splitRichMessage[0].length() + 1);
            }
        } else if (notificationRichMessage == null) {
            notificationRichMessage = "";
        }

        return notificationRichMessage;
    }

    public static String getMessage(String richMessage, String title)
    {
        String message = "";

        // Drops the first title.length() characters without checking that they match the title;
        // with the title 'Big sale today!', the result is ' Get 50% off all shoes now', leading
        // space included. A title longer than the message yields an empty string.
        if ((richMessage != null) && (title.length() <= richMessage.length()))
        {
            message = richMessage.substring(title.length(), richMessage.length());
        }

        return message;
    }

    // Null-safe Intent wrappers that log each call
    public static ComponentName getIntentComponent(Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->getComponent()Landroid/content/ComponentName;");
        if (intent == null) {
            // A null intent, as when the package has no launch intent, gets DexBridge's
            // placeholder instead of a direct call on null.
            return (ComponentName) DexBridge.generateEmptyObject("Landroid/content/ComponentName;");
        }
        return intent.getComponent();
    }

    /**
     * Each put helper returns the same Intent for chaining, or a placeholder when given null, so
     * callers cannot assume the result is their own Intent.
     */
    public static Intent putStringExtra(Intent intent, String name, String value) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->putExtra(Ljava/lang/String;Ljava/lang/String;)Landroid/content/Intent;");
        if (intent == null) {
            return (Intent) DexBridge.generateEmptyObject("Landroid/content/Intent;");
        }
        return intent.putExtra(name, value);
    }

    public static Intent putBooleanExtra(Intent intent, String name, boolean value) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->putExtra(Ljava/lang/String;Z)Landroid/content/Intent;");
        if (intent == null) {
            return (Intent) DexBridge.generateEmptyObject("Landroid/content/Intent;");
        }
        return intent.putExtra(name, value);
    }

    public static Intent putIntExtra(Intent intent, String name, int value) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->putExtra(Ljava/lang/String;I)Landroid/content/Intent;");
        if (intent == null) {
            return (Intent) DexBridge.generateEmptyObject("Landroid/content/Intent;");
        }
        return intent.putExtra(name, value);
    }

    public static Intent setIntentPackage(Intent intent, String packageName) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->setPackage(Ljava/lang/String;)Landroid/content/Intent;");
        if (intent == null) {
            return (Intent) DexBridge.generateEmptyObject("Landroid/content/Intent;");
        }
        return intent.setPackage(packageName);
    }

    /**
     * Shows a long Toast when run; Toast needs a thread with a Looper, normally the main thread.
     */
    static final class LongToast implements Runnable {

        final Context context;
        final String message;

        LongToast(Context context, String message) {
            this.context = context;
            this.message = message;
        }

        @Override
        public void run() {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
    }
}
