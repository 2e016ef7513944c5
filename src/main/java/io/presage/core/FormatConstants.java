/*
 * Groups the fixed keys and values that the request parameter builders write as pairs. Every
 * member is a compile-time String constant, so it is inlined into the classes that use it, and a
 * change takes effect only after those classes are recompiled.
 */
package io.presage.core;

/**
 * Keys and fixed values of the request parameter builders.
 */
public final class FormatConstants {
    private FormatConstants() {
    }

    /**
     * The key and value of the extended-context entry, written together as context=extended.
     */
    public static final class ContextKeys {
        public static final String EXTRA_KEY = "context";
        public static final String EXTRA_VALUE = "extended";
    }

    /**
     * Keys for device and app fields, plus the fixed package, platform and SDK version values sent
     * under some of them.
     */
    public static final class DeviceKeys {
        public static final String PACKAGE_KEY = "package";
        public static final String PLATFORM_KEY = "platform";
        public static final String SDK_VERSION_KEY = "sdk_version";
        public static final String OS_VERSION_KEY = "os_version";
        public static final String APP_VERSION_KEY = "app_version";
        public static final String DEVICE_MODEL_KEY = "device_model";
        public static final String PACKAGE_NAME = "io.presage";
        public static final String PLATFORM_NAME = "android";
        public static final String SDK_VERSION = "4.3.2";
    }

    /**
     * Two pairs: config=sdk and config_version=1.
     */
    public static final class ConfigKeys {
        public static final String FIRST_KEY = "config";
        public static final String SECOND_KEY = "config_version";
        public static final String FIRST_VALUE = "sdk";
        public static final String SECOND_VALUE = "1";
    }

    /**
     * Keys for a media URL and its parts.
     */
    public static final class MediaKeys {
        public static final String URL_KEY = "url";
        public static final String HOST_KEY = "host";
        public static final String PORT_KEY = "port";
        /**
         * As a prefix, "http" also begins every "https" string.
         */
        public static final String SCHEME_PREFIX = "http";
    }
}
