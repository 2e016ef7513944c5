/*
 * Sends log messages to android.util.Log under fixed per-module tags, with all output controlled
 * by the static Enabled flag. Message-only helpers go through log(tag, msg) at info level, and
 * helpers taking a Throwable go through the three-argument log at debug level with the stack
 * trace. logAll splits long text into 1024-character chunks so that each piece stays short. hide,
 * show, showAll, hideAll and init have empty bodies, so switching individual modules on or off has
 * no effect.
 */
package com.pelmevex.android.utils;

import android.util.Log;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

/**
 * For managing the log of having so much logs
 */
public class Loggy
{
	/**
	 * Public and mutable, and read on every call, so setting it to false at runtime silences log,
	 * both overloads and logAll at once.
	 */
	public static boolean	Enabled	= true;

	public static final String	ACTIVITY	= "AdViewActivity";
	public static final String	SERVICE		= "PelmeVexService";
	public static final String	PROXY	= "PelmeVexProxy";
	public static final String	PLAYER		= "PelmeVexPlayer";
	public static final String	ADVIEWGROUP	= "AdViewGroup";
	public static final String	CONTROLLER	= "AdController";
	public static final String	DELEGATE	= "Delegate";
	public static final String	STORAGE		= "StorageManager";
	public static final String	MANIFEST	= "ManifestManager";
	public static final String	SCRIPT		= "ScriptManager";
	public static final String	ADSOURCE	= "AdSourceManager";
	public static final String	ADPROVIDER	= "AdSourceProvider";
	public static final String	TRACKER		= "Tracker";
	public static final String	FACEBOOK	= "Facebook";
	public static final String	API			= "PelmeVexAPI";
	
	public static final String WORKFLOW	= "workflow";

	/**
	 * safedk_Loggy_clinit runs only when DexBridge.isSDKEnabled returns true, and its body is
	 * empty, so this block only logs and times the class setup.
	 */
	static
	{
		Logger.d("PelmeVex|SafeDK: Execution> Lcom/pelmevex/android/utils/Loggy;-><clinit>()V");
		if (DexBridge.isSDKEnabled("com.pelmevex.android"))
		{
			final StartTimeStats stats = StartTimeStats.getInstance();
			stats.startMeasure("com.pelmevex.android", "Lcom/pelmevex/android/utils/Loggy;-><clinit>()V");
			safedk_Loggy_clinit();
			stats.stopMeasure("Lcom/pelmevex/android/utils/Loggy;-><clinit>()V");
		}
	}

	static void safedk_Loggy_clinit()
	{
	}

	/**
	 * The message-only overloads log at info level.
	 */
	public static void log(final String tag, final String msg)
	{
		if (Enabled)
			Log.i(tag, msg);
	}

	/**
	 * The overloads that take a Throwable log at debug level and include the exception's stack
	 * trace.
	 */
	public static void log(final String tag, final String msg, final Throwable e)
	{
		if (Enabled)
			Log.d(tag, msg, e);
	}

	public static void service(final String string)
	{
		log(SERVICE, string);
	}

	public static void proxy(final String string)
	{
		log(PROXY, string);
	}

	public static void activity(final String string)
	{
		log(ACTIVITY, string);
	}

	public static void adViewGroup(final String string)
	{
		log(ADVIEWGROUP, string);
	}

	public static void player(final String string)
	{
		log(PLAYER, string);
	}

	public static void controller(final String string)
	{
		log(CONTROLLER, string);
	}

	public static void delegate(final String string)
	{
		log(DELEGATE, string);
	}

	public static void storage(final String string)
	{
		log(STORAGE, string);
	}

	public static void manifest(final String string)
	{
		log(MANIFEST, string);
	}

	public static void script(final String string)
	{
		log(SCRIPT, string);
	}

	public static void service(final String string, final Throwable e)
	{
		log(SERVICE, string, e);
	}

	public static void proxy(final String string, final Throwable e)
	{
		log(PROXY, string, e);
	}

	public static void activity(final String string, final Throwable e)
	{
		log(ACTIVITY, string, e);
	}

	public static void player(final String string, final Throwable e)
	{
		log(PLAYER, string, e);
	}

	public static void controller(final String string, final Throwable e)
	{
		log(CONTROLLER, string, e);
	}

	public static void delegate(final String string, final Throwable e)
	{
		log(DELEGATE, string, e);
	}

	public static void storage(final String string, final Throwable e)
	{
		log(STORAGE, string, e);
	}

	public static void manifest(final String string, final Throwable e)
	{
		log(MANIFEST, string, e);
	}

	public static void workflow(final String string)
	{
		log(WORKFLOW, string);
	}

	public static void adsource(final String string)
	{
		log(ADSOURCE, string);
	}

	public static void adsource(final String string, final Throwable e)
	{
		log(ADSOURCE, string, e);
	}

	public static void adprovider(final String string)
	{
		log(ADPROVIDER, string);
	}

	public static void adprovider(final String string, final Throwable e)
	{
		log(ADPROVIDER, string , e);
	}

	public static void facebook(final String string, final Throwable e)
	{
		log(FACEBOOK, string, e);
	}

	public static void tracker(final String string)
	{
		log(TRACKER, string);
	}

	public static void tracker(final String string, final Throwable e)
	{
		log(TRACKER, string, e);
	}
	
	public static void API(final String string)
	{
		log(API, string);
	}

	public static void API(final String string, final Throwable e)
	{
		log(API, string, e);
	}

	/**
	 * Used to break up a long string
	 * into multiple lines before logging
	 * so the whole string gets logged
	 * 
	 * @param tag
	 * @param string
	 */
    public static void logAll(String tag, String string)
	{
		// A null string throws NullPointerException at length() only when logging is enabled,
		// because this check comes first.
		if(!Enabled)
		{
			return;
		}
		
        int writeLen = 1024;
        int stringLen = string.length();
        if(stringLen >= writeLen)
        {
	        // Example: a 2500-character string gives numIter 2 and finRemainder 452, so it logs
	        // [0,1024), [1024,2048) and then [2048,2500). A 2048-character string logs two full
	        // chunks and no remainder.
	        int numIter = stringLen / 1024;
	        int finRemainder = (stringLen % 1024);
	        for(int i = 0; i < numIter; i++)
	        {
				final int start = (i*writeLen);
				final int end = start+writeLen;
	        	Log.d(tag, string.substring(start, end));
	        }
	        if(finRemainder != 0)
	        {
				final int start = (stringLen-finRemainder);
				final int end = start+finRemainder;
	        	Log.d(tag, string.substring(start, end));
	        }
        }
        else
        {
        	// Strings shorter than 1024 characters are logged in one call, at debug level rather
        	// than the info level used by log().
        	Log.d(tag, string);
        }
	}

	/**
	 * Empty body: calls to hide, show, showAll, hideAll and init change nothing.
	 */
	public static void hide(String string)
	{
	}

	public static void show(String module)
	{
	}
	
	public static void showAll()
	{
	}
	
	public static void hideAll()
	{
	}
	
	public static void init()
	{
	}
}
