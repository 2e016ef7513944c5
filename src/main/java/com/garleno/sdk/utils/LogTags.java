/*
 * Builds log tags from a class's simple name with a "Garleno." prefix, so EventDispatcher gets
 * "Garleno.EventDispatcher".
 */
package com.garleno.sdk.utils;

public class LogTags {

    public static String forClass(Class<?> cls) {
        return "Garleno." + cls.getSimpleName();
    }
}
