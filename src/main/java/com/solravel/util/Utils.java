/*
 * Static helpers for the app: random strings, an integer check, and a per-install token cached in
 * a static field and saved in the files directory. There is also a device identifier derived from
 * hashes, plus heap and network status, package update time, reflective class lookup, UTC date
 * formatting and logging of a map.
 */
package com.solravel.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class Utils {
	private static final String TAG = "Utils";

	private static final String INSTALLATION_FILE = "Installation";
	private static String sToken = null;
	
	//Generate an alpha-numeric string of a specific length
	public static String genAlphaNum(int length)
	{
		// Each character is drawn separately with Math.random from this 35-character set;
		// Math.random stays below 1, so the index stays below the length.
		String alphanum = "0123456789abcdefghijkmnopqrstuvwxyz";
		StringBuffer sb = new StringBuffer(length);
		
		for (int i = 0; i < length; i++)
		{
			double rnd  = Math.random() * alphanum.length();
			int index = (int)rnd;
			sb.append(alphanum.charAt(index));
		}
		return sb.toString();
	}
	
	//Check if a double is an integer
	public static boolean isInteger(double d)
	{
		// The floor test rejects fractions and NaN, and infinity is ruled out on its own because
		// floor leaves it unchanged.
		if(Math.floor(d) == d && !Double.isInfinite(d)) {return true;} 
		else	{return false;}
	}

	static public String getInstallToken(Context context) {
		// The token is read or created once per process and then served from sToken.
		if (sToken == null) {
			File file = new File(context.getFilesDir(), INSTALLATION_FILE);
			try {
				if (!file.exists()) {
					// First run: a random UUID is written to the Installation file so later
					// launches read back the same value.
					sToken = UUID.randomUUID().toString();
					FileUtils.writeCompleteFile(file,sToken);
				} else {
					sToken = FileUtils.readCompleteFile(file);
				}
			} catch (Exception e) {
				// IO errors reach the caller as an unchecked RuntimeException.
				throw new RuntimeException(e);
			}
		}
		return sToken;
	}

    static public String getDeviceUuid( Context context ) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String androidId;

        // Concatenating with "" turns a null ANDROID_ID into text, so hashCode below never fails.
        androidId = "" + android.provider.Settings.Secure.getString(context.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);

        String serial = "FIXME";

        // androidId's hash fills the high 64 bits and serial's hash the low 64; the OR
        // sign-extends a negative int hash across the upper half.
        UUID deviceUuid = new UUID(androidId.hashCode(), ((long)serial.hashCode() << 32) | serial.hashCode());

        String uuid = deviceUuid.toString().replaceAll("[^a-z0-9]","");
        while ( uuid.length() < 32 ) {  // Pad to 32 characters; some strings come out short
            uuid = "0" + uuid;
        }
        return uuid;
    }

	static public double getPercentageMemoryAvailable() {
		double avail = 0, max = 0;
		java.lang.Runtime info;
		try {
			info = java.lang.Runtime.getRuntime();
			// The denominator is the current heap size, not the most it can grow to; 8 MB free of
			// 32 MB gives 0.25.
			max = info.totalMemory();
			avail = info.freeMemory();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// -1 signals that no heap size was read.
		if (max < 1) {return -1;}
		return ((double)avail) / max;
	}

	public static Date getLastPackageUpdateDate(Context context) {
		Date date;
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			// lastUpdateTime is in milliseconds since the epoch and equals the install time when
			// the package was never updated.
			Long long1 = packageInfo.lastUpdateTime;
			date = new Date(long1);
			Log.d(TAG, "Last package update: " + date);
		}
		catch (Exception e) {
			Log.e(TAG,"Failed to get timestamp of asset");
			return null;
		}
		return date;
	}

	/**
	 * Gets a class given the class name.
	 *
	 * @param sClass	Class name
	 * @return			null if class isn't found
	 */
	public static Class tryGetClass(String sClass) {
		Class clazz = null;
		try {
			// Only ClassNotFoundException is swallowed; linkage or initializer errors still
			// propagate.
			clazz = Class.forName(sClass);
		} catch ( ClassNotFoundException e ) {
		}
		return clazz;
	}

	/**
	 * Creates a BasicException with the given message.
	 */
	public static BasicException customException(String sMsg ) {
		return new BasicException(sMsg);
	}

	public static void debugMap(String TAG, Map<String,String> attributes) {
		for (String key : attributes.keySet()) {
			// Logs under the TAG passed in, which shadows the class constant.
			Log.d(TAG, "attribute: " + key + "=" + attributes.get(key));
		}
	}

	public static long getDateDiff(long startDate, long endDate, TimeUnit timeUnit) {
		long diffInMilliseconds = endDate - startDate;
		// convert truncates toward zero, so 90,000 ms in MINUTES gives 1, and a start after the
		// end gives a negative result.
		return timeUnit.convert(diffInMilliseconds, TimeUnit.MILLISECONDS);
	}

	public static String getISO8601StringForDate(Date date) {
		// Always formats in UTC with a literal Z, using a new formatter on every call.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		return sdf.format(date);
	}

	public static Boolean isConnectedToNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		boolean isConnected = activeNetwork != null &&
				activeNetwork.isConnectedOrConnecting();
		return isConnected;
	}
}
