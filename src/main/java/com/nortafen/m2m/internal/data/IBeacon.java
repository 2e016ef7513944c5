/*
 * Holds one beacon sighting, built from a scanned Beacon or copied from another IBeacon. keyFor
 * joins uuid, major and minor and is used by toString, and Json.ibeacon reads the getters to build
 * the report sent to the server.
 */
package com.nortafen.m2m.internal.data;

import com.nortafen.notouch.altbeacon.beacon.Beacon;
import com.nortafen.notouch.altbeacon.beacon.Region;

import java.io.Serializable;

/**
 * An iBeacon sighting as the SDK reports it: uuid, major, minor, signal, the times it was seen and
 * when; keyed by uuid:major:minor.
 */
public class IBeacon implements Serializable {
	/**
	 * A fixed value keeps earlier serialized sightings readable after the class changes.
	 */
	private static final long serialVersionUID = 20190703000000L;
	private String proximityUuid;
	private int major;
	private int minor;
	private int rssi;
	private int txPower;
	private String macAddress;
	/**
	 * A new sighting counts as one. timestamp stays 0 until setTimestamp is called.
	 */
	private int count = 1;
	private long timestamp;
	/**
	 * Transient, so region is null after deserialization.
	 */
	private transient Region region;

	public IBeacon() {}

	public IBeacon(Beacon beacon) {
		// Upper case makes the uuid match the upper-cased proximity_uuids that
		// PublisherInitNetTask stores.
		proximityUuid = beacon.getId1().toString().toUpperCase();
		major = beacon.getId2().toInt();
		minor = beacon.getId3().toInt();
		rssi = beacon.getRssi();
		txPower = beacon.getTxPower();
		macAddress = beacon.getBluetoothAddress();
	}

	public IBeacon(IBeacon other) {
		proximityUuid = other.proximityUuid;
		major = other.major;
		minor = other.minor;
		rssi = other.rssi;
		txPower = other.txPower;
		macAddress = other.macAddress;
		count = other.count;
		timestamp = other.timestamp;
		// The region reference is shared with the source, not copied.
		region = other.region;
	}

	public String keyFor() {
		// For example, uuid "ABC", major 100 and minor 7 give "ABC:100:7".
		return proximityUuid + ":" + major + ":" + minor;
	}

	public String getProximityUuid() { return proximityUuid; }
	public void setProximityUuid(String proximityUuid) { this.proximityUuid = proximityUuid; }
	public int getMajor() { return major; }
	public void setMajor(int major) { this.major = major; }
	public int getMinor() { return minor; }
	public void setMinor(int minor) { this.minor = minor; }
	public int getRssi() { return rssi; }
	public int getTxPower() { return txPower; }
	public String getMacAddress() { return macAddress; }
	public int getCount() { return count; }
	public void setCount(int count) { this.count = count; }
	public long getTimestamp() { return timestamp; }
	public void setTimestamp(long timestamp) { this.timestamp = timestamp; }
	public void setRegion(Region region) { this.region = region; }

	@Override
	public String toString() {
		return "ibeacon:{" + keyFor() + ",rssi:" + rssi + ",count:" + count + "}";
	}
}
