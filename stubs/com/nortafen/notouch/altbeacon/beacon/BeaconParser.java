// Stand-in for the repackaged BLE beacon library (altbeacon): parses advertisement bytes by a layout
// ("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24": matcher, identifiers, power; byte offsets inclusive).
package com.nortafen.notouch.altbeacon.beacon;

import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BeaconParser {
    private final String identifier;
    private String[] terms = new String[0];

    public BeaconParser(String identifier) {
        this.identifier = identifier;
    }

    public BeaconParser setBeaconLayout(String layout) {
        terms = layout.split(",");
        return this;
    }

    public Beacon fromScanData(byte[] data, int rssi, BluetoothDevice device) {
        List<Identifier> ids = new ArrayList<>();
        int txPower = 0;
        for (String term : terms) {
            String[] kv = term.split(":");
            String[] range = kv[1].split("=")[0].split("-");
            int start = Integer.parseInt(range[0]);
            int end = Integer.parseInt(range[1]);
            if (data == null || end >= data.length) {
                return null;
            }
            StringBuilder hex = new StringBuilder();
            for (int i = start; i <= end; i++) {
                hex.append(String.format("%02x", data[i] & 0xff));
            }
            // This stub ignores d and s terms, while AltBeacon reads them as data fields and
            // service matchers.
            if (kv[0].equals("m") && !hex.toString().equalsIgnoreCase(kv[1].split("=")[1])) {
                return null;
            } else if (kv[0].equals("i")) {
                String h = hex.toString();
                ids.add(h.length() == 32
                        ? Identifier.fromUuid(UUID.fromString(h.replaceFirst("(.{8})(.{4})(.{4})(.{4})(.{12})", "$1-$2-$3-$4-$5")))
                        : Identifier.fromInt(Integer.parseInt(h, 16)));
            } else if (kv[0].equals("p")) {
                txPower = data[start];
            }
        }
        return new Beacon(ids, rssi, txPower, device == null ? null : device.getAddress());
    }
}
