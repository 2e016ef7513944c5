/*
 * Holds the event-name strings of the logging code. NativeLogger compares event names with these
 * values through equals, so constants that share a value behave the same there.
 * NativeLoggerManager hands the three REACT_NATIVE_* values to JavaScript under keys that repeat
 * their names.
 */
package com.solravel.logging;

public class LoggingConstants {
  // events
  static public final String RN_LOADED = "react_native_index_mounted";
  /**
   * Same value as REACT_NATIVE_HOME_MOUNTED, so an event logged under either name gets
   * total_time_to_start_ui_load and total_load_time added by NativeLogger.
   */
  static public final String RN_UI_LOADED = "react_native_home_mounted";

  // inmarket events
  static public final String INMARKET_DETECTION = "inmarket_detection";
  static public final String INMARKET_DISMISSED = "inmarket_dismissed";
  static public final String INMARKET_ERROR = "inmarket_error";
  static public final String INMARKET_NOT_AVAILABLE = "inmarket_not_available";
  static public final String INMARKET_RECEIVED = "inmarket_received";
  static public final String INMARKET_SHOWING = "inmarket_showing";

  // areametrics events
  static public final String AREAMETRICS_PERSONA = "areametrics_persona";

  // userflows
  static public final String USER_FLOW_PRE_REACT = "pre_react_load";
  static public final String USER_FLOW_REACT_LOAD = "react_load";
  static public final String USER_FLOW_RN_APP_LOAD = "react_app_load";
  // react native
  static public final String REACT_NATIVE_APP_CONFIGURED = "react_native_app_configured";
  /**
   * Same value as RN_LOADED; changing one without the other splits two names that now log the same
   * event.
   */
  static public final String REACT_NATIVE_INDEX_MOUNTED = "react_native_index_mounted";
  static public final String REACT_NATIVE_HOME_MOUNTED = "react_native_home_mounted";
  // Application
  static public final String APP_START = "main_application_start";
  static public final String APP_INIT_REACT_NATIVE_HOST = "main_application_init_react_native_host";
  static public final String APP_GET_REACT_NATIVE_PACKAGES = "main_application_get_react_native_packages";
  /**
   * Same value as MAIN_ACTIVITY_START. NativeLogger takes the first event with this value as the
   * start of React Native loading and measures later time_difference values from it. It also
   * records total_time_before_react_native and bundle_downloaded on each event with this value.
   */
  static public final String START_RN_LOADING = "main_activity_start";
  // Splash
  static public final String SPLASH_START = "splash_activity_start";
  static public final String SPLASH_START_MAIN_ACTIVITY = "splash_activity_start_main_activity";
  static public final String SPLASH_BUNDLE_UPDATE = "splash_activity_bundle_update";
  static public final String SPLASH_BUNDLE_UPDATE_COMPLETE = "splash_activity_bundle_update_complete";
  // Main activity
  static public final String MAIN_ACTIVITY_START = "main_activity_start";
  static public final String MAIN_ACTIVITY_GET_REACT_NATIVE_HOST = "main_activity_get_react_native_host";
  static public final String MAIN_ACTIVITY_INIT_LIBRARIES = "main_activity_init_libraries";
  
  // Affinity React Package
  static public final String AR_PACKAGE_CREATE_NATIVE_MODULES = "affinity_react_package_create_native_modules";
  static public final String AR_PACKAGE_CREATE_VIEW_MANAGERS = "affinity_react_package_create_view_managers";

}
