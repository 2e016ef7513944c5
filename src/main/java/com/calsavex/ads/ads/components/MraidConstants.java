/*
 * Shared string values for the MRAID bridge: container states reported to script, event names, the
 * reported version, the placement type and the SDK name.
 */
package com.calsavex.ads.ads.components;

public class MraidConstants {
    /**
     * Container states; MraidAdController's close() and fallback() both set the hidden one.
     */
    final public static String MRAID_CONTAINER_LOADING_STATE = "loading";
    final public static String MRAID_CONTAINER_DEFAULT_STATE = "default";
    final public static String MRAID_CONTAINER_EXPANDED_STATE = "expanded";
    final public static String MRAID_CONTAINER_RESIZED_STATE = "resized";
    final public static String MRAID_CONTAINER_HIDDEN_STATE = "hidden";

    final public static String MRAID_READY_EVENT = "ready";
    final public static String MRAID_STATE_CHANGE_EVENT = "stateChange";
    final public static String MRAID_SIZE_CHANGE_EVENT = "sizeChange";
    final public static String MRAID_EXPOSURE_CHANGE_EVENT = "exposureChange";
    final public static String MRAID_VIEWABLE_CHANGE_EVENT = "viewableChange";
    final public static String MRAID_ERROR_EVENT = "error";

    /**
     * Returned unchanged by MraidAdController.getVersion().
     */
    final public static String MRAID_VERSION = "3.0";
    final public static String MRAID_PLACEMENT_TYPE = "interstitial";
    final public static String SDK_NAME = "com.calsavex SDK";
}
