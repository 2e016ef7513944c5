/*
 * Static helpers for the core package: UTC and time-zone strings, broadcasting a string extra,
 * opening shared preferences by API level, dumping Bundle contents to a string or the log,
 * checking connectivity, receiver registration and foreground state, starting CoreService with
 * work to run, and hex-encoding a SHA-256 digest. The class keeps no state. Apart from the
 * preference selector and the overload that forwards a null argument bundle, the methods do not
 * call each other.
 */
package com.dorvofen.core.internal;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;

import com.dorvofen.core.PwLog;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

public final class Utils {
    public static final String TAG = "Dorvofen-Core";

    public static final String BROADCAST_MESSAGE_ACTION = "com.dorvofen.core.BROADCAST_MESSAGE_ACTION";
    public static final String BROADCAST_MESSAGE_KEY = "com.dorvofen.core.BROADCAST_MESSAGE_KEY";

    public static interface CoreCallback {
        public void OnDone(boolean success);
    }

    /**
     * Builds the current instant in the pattern year-month-dayThour:minute:second followed by a
     * literal Z. The formatter also gets the UTC zone because it formats the Date with its own
     * zone and ignores the calendar's. Locale.US keeps the digits ASCII.
     */
    public static String getCurrentTimeFormatted() {
        long time = System.currentTimeMillis();
        final TimeZone utcTZ = TimeZone.getTimeZone("UTC");
        final GregorianCalendar tempDateAndTime = new GregorianCalendar(utcTZ);
        tempDateAndTime.setTimeInMillis(time);

        String result = "";
        final SimpleDateFormat tempFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        tempFormatter.setTimeZone(utcTZ);
        result = tempFormatter.format(tempDateAndTime.getTime());

        return result;
    }
    /**
     * Takes the short name of the device's default zone in its standard-time form, even during
     * daylight saving, because the first argument is false.
     */
    public static String getCurrentTimeZone() {
        Calendar cal = Calendar.getInstance();
        TimeZone tz = cal.getTimeZone();
        return tz.getDisplayName(false, TimeZone.SHORT, Locale.US);
    }

    /**
     * Sends an implicit broadcast carrying one string extra, so any receiver that matches the
     * action gets the data.
     */
    public static void displayMessage(String broadcastAction, String extraKey, Context context, String broadcastData) {
        Intent intent = new Intent(broadcastAction);
        intent.putExtra(extraKey, broadcastData);
        context.sendBroadcast(intent);
    }

    /**
     * API 11 and above open the file with MODE_MULTI_PROCESS, and older levels use MODE_PRIVATE.
     * Both paths go through the application context.
     */
    public static SharedPreferences getSharedPreferences(Context context, String name) {
        if (Build.VERSION.SDK_INT >= 11) {
            return getSharedPreferencesPost10(context, name);
        }
        else {
            return getSharedPrefrencesPre10(context, name);
        }
    }

    @TargetApi(11)
    private static SharedPreferences getSharedPreferencesPost10(Context context, String name) {
        return context.getApplicationContext().getSharedPreferences(name, Context.MODE_MULTI_PROCESS);
    }

    @TargetApi(8)
    private static SharedPreferences getSharedPrefrencesPre10(Context context, String name) {
        return context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }


    /**
     * Writes one "key:value" line per entry, each ending in a newline. An empty bundle gives an
     * empty string, and a null value prints as "null".
     */
    public static String printBundle(final Bundle bundle) {
        if (bundle == null) { return null; }

        StringBuilder thebuilder = new StringBuilder();
        final Set<String> keySet = bundle.keySet();

        for (final String key : keySet) {
            thebuilder.append(key).append(':').append(bundle.get(key)).append('\n');
        }

        return thebuilder.toString();
    }

    /**
     * Returns three states instead of a boolean: 9999 for a null context, 0 when the connectivity
     * helper reports no connection, and 1 otherwise.
     */
    public static int isInternetAvailable(Context context) {
        if (context == null) {
            return 9999;
        }
        else if (! CoreFactory.getConnectivity().isConnected(context)) {
            return 0;
        }
        else {
            return 1;
        }
    }

    public static boolean isCoreRecieverRegisteredInManifest(Context context) {
        // Resolves only the first intent CoreReceiver supplies and matches receivers by their full
        // class name.
        List<ResolveInfo> infoLst =  context.getPackageManager().queryBroadcastReceivers(CoreReceiver.getIntents()[0], 0);

        // A null list from the package manager counts as registered, so false comes only from a
        // returned list that lacks the receiver.
        if (infoLst == null) {
            return true;
        }


        for (ResolveInfo info : infoLst) {
            if (info != null && info.activityInfo != null && info.activityInfo.name != null && info.activityInfo.name.equals(CoreReceiver.FULL_NAME)) {
                return true;
            }
        }

        PwLog.i(Utils.TAG, "CoreReciever not registered in manifest");
        return false;
    }

    /**
     * The service gets the runnable object itself under "core_runnable", while the overloads below
     * pass only a class under "run_class".
     */
    public static void executeCoreRunnable(Context context, CoreRunnable coreRunnable) {
        Intent intent = new Intent(context, CoreService.class);
        intent.putExtra("core_runnable", coreRunnable);
        context.startService(intent);
    }

    public static void executeRunnableInCoreService(Context context, Class<? extends Runnable> runClass) {
        executeRunnableInCoreService(context, runClass, null);
    }

    public static void executeRunnableInCoreService(Context context, Class<? extends Runnable> runClass, Bundle args) {
        Intent intent = new Intent(context, CoreService.class);
        intent.putExtra("run_class", runClass);
        // The "run_class_args" extra is added only when arguments exist, so the two-argument
        // overload starts the service without it.
        if (args != null) {
            intent.putExtra("run_class_args", args);
        }

        context.startService(intent);
    }

    public static void logBundle(final String pwTag, final Bundle bundle) {

        if (bundle == null) {
            PwLog.p(pwTag, "Null bundle");
            return;
        }

        // The header and footer lines go to the Utils tag, while each entry uses the caller's tag.
        PwLog.p(Utils.TAG, "***** Printing Bundle");
        for (final String key : bundle.keySet()) {
            PwLog.p(pwTag, key + " = '" + bundle.get(key) + "'");
        }
        PwLog.p(Utils.TAG, "Finished Printing Bundle");
    }

    public static boolean isAppInForeground(Context context) {
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();

            if (appProcesses == null || appProcesses.isEmpty()) {
                return false;
            }

            String packageName = context.getPackageName();
            // The first process whose name equals the package name decides the result. No match,
            // an empty list or any exception gives false.
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                if (packageName.equals(appProcess.processName)) {
                    return (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
                }
            }
        } catch (Exception e) {
            PwLog.e(Utils.TAG, "Error occurs in isAppInForeground", e);
        }
        return false;
    }

    /**
     * Hashes the UTF-8 bytes of the text and returns 64 lowercase hex characters. A null text
     * throws inside the try and comes out wrapped as a RuntimeException.
     */
    public static String sha256Encrypt(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(text.getBytes("UTF-8"));
            byte[] bytes = md.digest();

            StringBuffer result = new StringBuffer();
            for (int i=0; i < bytes.length; i++) {
                // Masking with 0xFF maps the signed byte to 0–255, so byte -1 becomes "ff" and not
                // "ffffffff".
                String buff = Integer.toHexString( bytes[i] & 0xFF);
                // Pads values below 16 to two digits, so 0x0a appends "0a" and every byte adds
                // exactly two characters.
                if (buff.length() == 1) {
                    result.append('0');
                }
                result.append(buff);
            }

            return result.toString();
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
