// Stand-in for the repackaged BLE beacon library (altbeacon) under com.nortafen.notouch: one beacon identifier.
package com.nortafen.notouch.altbeacon.beacon;

import java.util.UUID;

public class Identifier {
    private final String value;

    private Identifier(String value) {
        this.value = value;
    }

    public static Identifier fromUuid(UUID uuid) {
        return new Identifier(uuid.toString());
    }

    /**
     * Any int is accepted here, unlike altbeacon's fromInt, which throws IllegalArgumentException
     * outside 0 to 65535.
     */
    public static Identifier fromInt(int i) {
        return new Identifier(Integer.toString(i));
    }

    public int toInt() {
        return Integer.parseInt(value);
    }

    @Override
    public String toString() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Identifier && ((Identifier) o).value.equalsIgnoreCase(value);
    }

    @Override
    public int hashCode() {
        return value.toLowerCase().hashCode();
    }
}
