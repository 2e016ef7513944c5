package com.dorvofen.core.model;

import com.google.gson.annotations.SerializedName;

/**
 * A geographic location with altitude and accuracy values.
 */
public class Location {

    /** Default constructor */
    public Location() {

    }

    /**
     * Creates a new {@link Location} object.
     */
    public Location(float lat, float longi, int altitude, int hAccuracy, int vAccuracy) {
        this.lat = lat;
        this.longi = longi;
        this.altitude = altitude;
        this.hAccuracy = hAccuracy;
        this.vAccuracy = vAccuracy;
    }

    public float lat;
    /**
     * Serialised as "long"; the field needs another name because long is a Java keyword.
     */
    @SerializedName("long")
    public float longi;
    public int altitude;
    public int hAccuracy;
    public int vAccuracy;

}
