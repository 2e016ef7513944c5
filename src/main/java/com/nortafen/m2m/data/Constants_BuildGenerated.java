/*
 * Build-time settings for the production environment: every debug switch is off, there are build
 * and release numbers, the API host and scheme, and the relative endpoint paths for each server
 * call, each starting with a slash.
 */
package com.nortafen.m2m.data;

public class Constants_BuildGenerated {
	/**
	 * ENV and the five DEBUG_ flags are compile-time constants, so with every flag false, branches
	 * guarded only by them are dead in this build.
	 */
	public static final String ENV  = "PROD"; public static final boolean DEBUG_BT      = false;
	public static final boolean DEBUG_LOGGING      = false;
	public static final boolean DEBUG_GEO          = false;
	public static final boolean DEBUG_NETWORK      = false;
	public static final boolean DEBUG_NOTIFS       = false;
	public static final long buildTime     = 1562108980997L;
	public static final int BUILDNO       = 411;
	public static final String RELSNO       = "339";

	public static final String API_HOST             = "m2m-api.nortafen.com";
	public static final String API_HOST_FOR_X509VERIFIER             = "checkpoints.com";
	/**
	 * Holds the four-letter text "null", not a null reference, so a null check on it is false.
	 */
	public static final String SS_API_HOST             = "null"; //separate SS api host
	public static final String API_SCHEME           = "https://";
	public static final boolean API_SECURE           = true;
	
	/**
	 * Every path starts with "/" and has no trailing slash, so joining it to a host needs no extra
	 * separator.
	 */
	public static final String PUBLISHER_INIT_PATH          = "/publisher/init";
	public static final String DEVICE_INIT_PATH          = "/device/init";
	public static final String IBEACON_NOTIFY_PATH   = "/i-beacon/notify";
	public static final String IBEACON_NOTIFYEXIT_PATH = "/i-beacon/notify-exit";
	public static final String IBEACON_NOTIFYWILD_PATH = "/i-beacon/notify-wild";
	public static final String CLIENT_READY_PATH        = "/advertiser/client-ready";
	public static final String ADVERTISER_DECISION_PATH  = "/advertiser/decision";
	public static final String CHECKIN_LOCATIONS_AVAILABLE_PATH = "/location/check-in-available";
	public static final String CHECKIN_PATH          = "/advertiser/checkin";
	public static final String LOCATION_NOTIFY_PATH   = "/location/notify";
	public static final String LOCATION_NOTIFYEXIT_PATH = "/location/notify-exit";
	public static final String LOCATION_LOG_PATH			= "/location/log";
	public static final String GEOFENCE_GETLOCATIONS_PATH	= "/location/loc";
	public static final String DEVICELOG_ENTRY_PATH		= "/device-log/entry";
	public static final String QA_STATE_CHANGE_PATH		= "/qa/state-change";
	public static final String GEOFENCE_LOGGING_REACTIONS_PATH			= "/location/debug";
}
