// Stand-in for AdColony's AdColonyZone: the zone handed to onRequestNotFilled.
package com.adcolony.sdk;

/**
 * Holds nothing in this stub, unlike AdColony's zone, which reports its id through getZoneID.
 */
public class AdColonyZone {
}
