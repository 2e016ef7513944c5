/*
 * String constants for JSON payload keys and request parameter names, grouped by use. As
 * compile-time constants, they are inlined into the classes that read them.
 */
package io.presage.core;

/**
 * Keys of the request parameters and of the JSON payload.
 */
public final class StringKeys {
    private StringKeys() {
    }

    public static final class Payload {
        public static final String TYPE = "type";
        /**
         * BaseJsonMapper reads and writes the payload under these two keys.
         */
        public static final String DATA = "data";
    }

    /**
     * Each string is the name sent in the request, so renaming a constant leaves requests as they
     * are, but changing its value changes them.
     */
    public static final class RequestParams {
        public static final String PLACEMENT = "placement";
        public static final String AD_UNIT = "ad_unit_id";
        public static final String DEVICE_ID = "device_id";
        public static final String APP_KEY = "app_key";
        public static final String PACKAGE_NAME = "package_name";
        public static final String EXTRA = "extra";
        public static final String SDK_VERSION = "sdk_version";
        public static final String FORMAT = "format";
        public static final String TIMESTAMP = "timestamp";
        public static final String NETWORK_TYPE = "network_type";
        public static final String SCREEN_INFO = "screen";
        public static final String BATTERY_LEVEL = "battery_level";
        /**
         * Unlike the others, this is a value; it is the same "sdk" string as
         * ConfigKeys.FIRST_VALUE.
         */
        public static final String STATIC_VALUE = "sdk";
        public static final String APP_ID = "app_id";
    }
}
