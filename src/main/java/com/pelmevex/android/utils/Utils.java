/*
 * Stateless static helpers that validate strings and URLs, check network and external storage
 * state, read streams fully, and pull values from ad responses. getStringFromAdResponse picks the
 * source: a non-null JSONObject is read by key, and otherwise capture group 1 of a regex is taken
 * from the HTML text. isReponseJSON returns a JSONObject or null, so its result can serve as that
 * JSON argument.
 */
package com.pelmevex.android.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.safedk.android.internal.partials.PelmeVexNetworkBridge;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils
{
	/**
	 * False for null, for text that is only whitespace, and for exactly "null"; the check is
	 * case-sensitive, so "NULL" passes.
	 */
	public static boolean isValidString(String s)
	{
		if (s == null)
		{
			return false;
		}
		
		if (s.trim().length() == 0)
		{
			return false;
		}
		
		if (s.compareTo("null") == 0)
		{
			return false;
		}
		
		return true;
	}
	
	public static boolean isNetworkConnected(Context context)
	{
		final NetworkInfo info = PelmeVexNetworkBridge.connectivityManagerGetActiveNetworkInfo(
				(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
		return info != null && PelmeVexNetworkBridge.networkInfoIsConnected(info);
	}

	public static String convertStreamToString(final InputStream is)
	{
		// The \A delimiter matches only at the start of input, so the whole stream becomes one
		// token; an empty stream gives "".
		final java.util.Scanner s = new Scanner(is).useDelimiter("\\A");
		return s.hasNext() ? s.next() : "";
	}
	
	/**
	 * Returns null instead of throwing when the payload is not a JSON object, so it works both as
	 * a test and as a parser.
	 */
	public static JSONObject isReponseJSON(final String payload)
	{
		try 
		{
			final JSONObject json = new JSONObject(payload);
			return json;
		} 
		catch (JSONException e) 
		{
			// do nothing if the response cannot be converted to JSON
		}
		
		return null;
	}
	
	public static String getStringFromAdResponse(final String htmlTag, 
			final JSONObject jsonTag, final String htmlRegEx, final String jsonNode)
	{
		if(jsonTag == null)
		{
			// Uses capture group 1, so htmlRegEx must contain at least one group, or Matcher.group
			// throws IndexOutOfBoundsException.
			return Utils.getRegEx(htmlTag, htmlRegEx, 1);
		}
		
		try
		{
			return getStringFromJSONNode(jsonTag, jsonNode);
		} 
		catch (JSONException e)
		{
		}
		
		return null;
	}
	
	public static String getRegEx(final String str, final String regex, final int group)
	{
		if(str == null)
		{
			return null;
		}
		
		final Pattern p = Pattern.compile(regex);
		final Matcher m = p.matcher(str);

		// Only the first match is used, and no match gives null.
		if (!m.find())
		{
			return null;
		}

		final String regExString = m.group(group);
		return regExString;
	}
	
	public static String getStringFromJSONNode(final JSONObject jsonTag, final String jsonNode) throws JSONException
	{
		if(jsonTag == null)
		{
			return null;
		}
		
		// A missing key gives null instead of the JSONException that getString would throw.
		if(jsonTag.has(jsonNode))
		{
			return jsonTag.getString(jsonNode);
		}
		
		return null;
	}
	
	public static boolean isSdCardPresent()
	{
		// Only the MEDIA_MOUNTED state counts, so read-only mounted storage returns false.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			return true;
		}

		return false;
	}
	
	public static String getTimeStamp()
	{
		// Uses SimpleDateFormat's default pattern for the default locale, so the format changes
		// with the device locale.
		final String ts = new SimpleDateFormat().format(new Date());
		return ts;
	}
	
	public static String getEpochTime()
	{
		// Integer division drops the milliseconds; for example, 1700000000999 ms gives
		// "1700000000".
		final long epochLong = System.currentTimeMillis() / 1000;
		final String epochSeconds = Long.toString(epochLong);
		return epochSeconds;
	}
	
	public static boolean isValidURL(final String urlStr)
	{
		try
		{
			// Only the URL syntax and a known protocol are checked, and no connection is made.
			new URL(urlStr);
			return true;
		} 
		catch (MalformedURLException e)
		{
		}
		
		return false;
	}
	
	public static byte [] toByteArray(final InputStream is) throws IOException
	{
        final ByteArrayOutputStream output = new ByteArrayOutputStream(); 
        final byte[] buffer = new byte[16*1024];
        int bytesRead;

        // Reads to the end of the stream in 16 KB chunks and leaves the stream open for the caller
        // to close.
        while ((bytesRead = is.read(buffer, 0, buffer.length)) != -1) 
        {
          output.write(buffer, 0, bytesRead);
        }

        output.flush();
        return output.toByteArray();
	}
}
