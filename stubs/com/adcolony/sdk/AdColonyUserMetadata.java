// Stand-in for AdColony's AdColonyUserMetadata: the user data a request carries.
package com.adcolony.sdk;

/**
 * Holds nothing in this stub, unlike AdColony's class, whose setters such as setUserAge store the
 * user data.
 */
public class AdColonyUserMetadata {
}
