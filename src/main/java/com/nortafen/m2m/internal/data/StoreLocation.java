/*
 * A serializable value object for a store location: coordinates, radius, numeric id and chain
 * name, with chained setters and a text form for logs. Equality compares coordinates within a
 * small tolerance and also accepts a UserLocation at the same point.
 */
package com.nortafen.m2m.internal.data;

import java.io.Serializable;

public class StoreLocation implements Serializable {
	private static final long serialVersionUID = 20180330202700L;
	private Double latitude = 0.0;
	private Double longitude = 0.0;
	/**
	 * Defaults to -1. getLocationId unboxes this field, so it must not be set to null.
	 */
	private Long locationId = -1L;
	private String chainName = null;
	private Integer radius = 0;

	public StoreLocation() {}

	/**
	 * Two coordinates match when they differ by less than 0.000001; for example, latitude
	 * 40.0000004 against 40.0 differs by 4e-7 and counts as equal. Against a UserLocation only
	 * latitude and longitude are compared. Against another StoreLocation, radius and location id
	 * must also match exactly. A null latitude or longitude on this object makes the result false.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj==null) return false;
		if (obj instanceof UserLocation) {
			UserLocation loc =(UserLocation) obj;
			Double otherLat = loc.getLatitude();
			Double otherLon = loc.getLongitude();
			return(
					(longitude != null && Math.abs(otherLon-longitude)<0.000001)
					&&(latitude != null && Math.abs(otherLat - latitude)<0.000001));

		} else if(obj instanceof StoreLocation) {
			StoreLocation loc =(StoreLocation) obj;
			
			return(
					(longitude != null && Math.abs(loc.getLongitude() - longitude)<0.000001)
					&&(latitude != null && Math.abs(loc.getLatitude() - latitude)<0.000001)
					&&(radius == loc.getRadius())
					&&(locationId == loc.getLocationId()));
		}
		return false;
}
	/**
	 * XORs the hashes of the boxed longitude, latitude, radius and id, so all four must be
	 * non-null.
	 */
	@Override
	public int hashCode() {
		return longitude.hashCode()^latitude.hashCode()^radius.hashCode()^locationId.hashCode();
	}

	/**
	 * Builds a JSON-like line for logs. chainName is placed between quotes as it is, so a null
	 * name prints as "null". For example, id 7, no chain, lat 1.5, lon 2.5 and radius 100 give
	 * storeLocation:{locationId:7,chainName:"null",latLon:"1.5,2.5",radius:100}.
	 */
	@Override
	public String toString() {
		StringBuffer buff = new StringBuffer();
		buff.append("storeLocation").append(":{");
		buff.append("locationId").append(":").append(locationId).append(",");
		buff.append("chainName").append(":\"").append(chainName).append("\",");
		buff.append("latLon").append(":\"").append(latitude).append(",").append(longitude).append("\",");
		buff.append("radius").append(":").append(radius);

		buff.append("}");

		return buff.toString();
	}


	
	public StoreLocation setLocationId(Long locationId) {
		this.locationId = locationId;
		return this;
	}

	public long getLocationId() {
		return this.locationId;
	}
	public int getRadius() {
		return this.radius;
	}
	public StoreLocation setRadius(int radius) {
		this.radius = radius;
		return this;
	}
	public String getChainName() {
		return this.chainName;
	}
	public StoreLocation setChainName(String chainName) {
		this.chainName = chainName;
		return this;
	}
	public Double getLongitude() {
		return this.longitude;
	}
	public StoreLocation setLongitude(Double longitude) {
		this.longitude = longitude;
		return this;
	}
	public Double getLatitude() {
		return this.latitude;
	}
	public StoreLocation setLatitude(Double latitude) {
		this.latitude = latitude;
		return this;
	}

	
}
