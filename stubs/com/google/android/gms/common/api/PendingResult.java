// Stand-in for Play services' PendingResult: the result of a call, already settled.
package com.google.android.gms.common.api;

/**
 * Has no members, unlike Play services' PendingResult, which offers await and setResultCallback to
 * get the result.
 */
public class PendingResult<R> {
}
