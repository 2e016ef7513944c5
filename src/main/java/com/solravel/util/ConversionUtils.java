/*
 * Converts React Native bridge values into plain Java collections. toMap walks a ReadableMap's
 * keys and calls toObject for each one. toObject and toList call each other to handle nested maps
 * and arrays, producing HashMap, ArrayList, Boolean, String, Integer or Double values. Whole
 * numbers come back as Integer and fractional ones as Double. containsString then searches a
 * converted list for an exact String.
 */
package com.solravel.util;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.ReadableType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

public class ConversionUtils {
    public static Object toObject(@Nullable ReadableMap map, String key) {
        // A null map yields null for any key.
        if (map == null) {
            return null;
        } else {
            ReadableType type = map.getType(key);
            switch(type) {
                case Null:
                    return null;
                case Boolean:
                    return map.getBoolean(key);
                case Number:
                    double val = map.getDouble(key);
                    // Bridge numbers arrive as double, and a value that survives a round trip
                    // through int becomes an Integer. For example, 3.0 gives 3 and 3.5 stays 3.5.
                    // Out-of-range values fail the test because the cast clamps, so 5e9 stays a
                    // Double.
                    if ((double)((int)val) != val) {
                        return val;
                    } else {
                        return (int)val;
                    }
                case String:
                    return map.getString(key);
                case Map:
                    // A nested empty map comes back as null because of toMap's empty check.
                    return toMap(map.getMap(key));
                case Array:
                    return toList(map.getArray(key));
                default:
                    throw new IllegalArgumentException("Could not convert object with key: " + key + ".");
            }
        }
    }

    public static Map<String, Object> toMap(@Nullable ReadableMap map) {
        if (map == null) {
            return null;
        } else {
            ReadableMapKeySetIterator iterator = map.keySetIterator();
            // An empty map returns null rather than an empty HashMap, so callers see null for both
            // a missing map and an empty one.
            if (!iterator.hasNextKey()) {
                return null;
            } else {
                HashMap hashMap = new HashMap();

                while(iterator.hasNextKey()) {
                    String key = iterator.nextKey();
                    // Each value is converted through toObject by key, so nested maps and arrays
                    // are converted recursively.
                    hashMap.put(key, toObject(map, key));
                }

                return hashMap;
            }
        }
    }

    public static List<Object> toList(@Nullable ReadableArray array) {
        if (array == null) {
            return null;
        } else {
            // Presized to the array length; order and null entries are kept as they are.
            List<Object> result = new ArrayList(array.size());

            for(int index = 0; index < array.size(); ++index) {
                ReadableType type = array.getType(index);
                switch(type) {
                    case Null:
                        result.add(null);
                        break;
                    case Boolean:
                        result.add(array.getBoolean(index));
                        break;
                    case Number:
                        double val = array.getDouble(index);
                        // Same integer test as toObject with the comparison reversed: 2.0 becomes
                        // 2, and 2.5 stays a Double.
                        if ((double)((int)val) == val) {
                            result.add((int)val);
                        } else {
                            result.add(val);
                        }
                        break;
                    case String:
                        result.add(array.getString(index));
                        break;
                    case Map:
                        result.add(toMap(array.getMap(index)));
                        break;
                    case Array:
                        result.add(toList(array.getArray(index)));
                        break;
                    default:
                        // Reached only for a ReadableType this switch does not list.
                        throw new IllegalArgumentException("Could not convert object with index: " + index + ".");
                }
            }

            return result;
        }
    }

    /**
     * list must not be null; elements that are not Strings are skipped.
     */
    public static boolean containsString(List<Object> list, String str) {
        Iterator iterator = list.iterator();

        Object val;
        do {
            if (!iterator.hasNext()) {
                return false;
            }

            // The loop ends at the first element that is a String equal to str; equals is called
            // on the element, so a null str never matches.
            val = iterator.next();
        } while(!(val instanceof String) || !val.equals(str));

        return true;
    }
}
