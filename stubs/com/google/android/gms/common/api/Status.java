// Stand-in for Play services' Status: a call's outcome.
package com.google.android.gms.common.api;

public class Status {
    public static final Status RESULT_SUCCESS = new Status();
}
