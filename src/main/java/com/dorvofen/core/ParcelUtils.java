package com.dorvofen.core;

import android.os.Parcel;

import java.util.Map;
import java.util.Set;

/**
 * This class contains utility methods that can be used to marshall data types to or from {@link android.os.Parcel}.
 */
public class ParcelUtils {

    /**
     * Writes a string into a {@link android.os.Parcel}.
     *
     * @param parcel The parcel to marshall the string into.
     * @param str    The string to be written.
     */
    public static void writeString(Parcel parcel, String str) {
        // A presence byte comes before the string so null round-trips as null. readString must
        // read this same byte first.
        boolean control = (str != null);
        parcel.writeByte((byte) (control ? 1 : 0));
        if (control) {
            parcel.writeString(str);
        }
    }

    /**
     * Reads a string from a {@link android.os.Parcel}.
     *
     * @param parcel The parcel to retrieve the string from.
     * @return The read string.
     */
    public static String readString(Parcel parcel) {
        return (parcel.readByte() == (byte) 1) ? parcel.readString() : null;
    }

    /**
     * Writes a mapping of key value where both the key and the value are of type String into a {@link android.os.Parcel}.
     *
     * @param parcel The parcel into which to marshall the map.
     * @param map    The mapping of key value.
     */
    public static void writeMap(Parcel parcel, Map<String, String> map) {
        // A null map is written as size 0, the same as an empty map. The reader cannot tell them
        // apart.
        if (map == null) {
            parcel.writeInt(0);
            return;
        }

        parcel.writeInt(map.size());
        Set<String> keys = map.keySet();
        for (String key : keys) {
            // Keys are written without a presence byte, unlike values. The reader must keep this
            // asymmetry.
            parcel.writeString(key);
            ParcelUtils.writeString(parcel, map.get(key));
        }
    }

    /**
     * Reads a mapping of key value where both the key and the value are of type String from a {@link android.os.Parcel}.
     *
     * @param parcel The parcel to retrieve the map from.
     * @param map    The map to insert mapping into.
     */
    public static void readMap(Parcel parcel, Map<String, String> map) {
        // Entries are added to the caller's map without clearing it first. Keys already present
        // are overwritten and other existing entries are kept.
        int size = parcel.readInt();
        if (size == 0) return;

        for (int i = 0; i < size; i++) {
            String key = parcel.readString();
            String value = ParcelUtils.readString(parcel);
            map.put(key, value);
        }
    }
}
