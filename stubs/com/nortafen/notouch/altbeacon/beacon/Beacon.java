// Stand-in for the repackaged BLE beacon library (altbeacon): a parsed beacon advertisement.
package com.nortafen.notouch.altbeacon.beacon;

import java.util.List;

public class Beacon {
    final List<Identifier> identifiers;
    final int rssi;
    final int txPower;
    final String bluetoothAddress;

    Beacon(List<Identifier> identifiers, int rssi, int txPower, String bluetoothAddress) {
        this.identifiers = identifiers;
        this.rssi = rssi;
        this.txPower = txPower;
        this.bluetoothAddress = bluetoothAddress;
    }

    /**
     * An index past the identifiers gives null in this stub, while AltBeacon's list lookup throws
     * IndexOutOfBoundsException.
     */
    public Identifier getIdentifier(int i) {
        return i < identifiers.size() ? identifiers.get(i) : null;
    }

    public Identifier getId1() { return getIdentifier(0); }
    public Identifier getId2() { return getIdentifier(1); }
    public Identifier getId3() { return getIdentifier(2); }
    public int getRssi() { return rssi; }
    public int getTxPower() { return txPower; }
    public String getBluetoothAddress() { return bluetoothAddress; }

    @Override
    public String toString() {
        return "id1: " + getId1() + " id2: " + getId2() + " id3: " + getId3();
    }
}
