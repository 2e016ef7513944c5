// Stand-in for the SafeDK monitor: reads a field of an object by name, as its reflection helper does.
package com.safedk.android.utils;

import java.lang.reflect.Field;

public class g {
    /** The value of the named field declared by the object's class or a superclass; null when there is none. */
    public static Object a(Object target, String fieldName) {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field.get(target);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (Exception e) {
                Logger.d("SafeDK", "cannot read " + fieldName + ": " + e);
                return null;
            }
        }
        return null;
    }
}
