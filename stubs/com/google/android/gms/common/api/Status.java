// Stand-in for Play services' Status: a call's outcome.
package com.google.android.gms.common.api;

public class Status {
}
