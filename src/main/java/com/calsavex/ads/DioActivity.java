package com.calsavex.ads;

/**
 * The activity the SDK opens to show an ad or follow a click; the work is in DioGenericActivity.
 */
public class DioActivity extends DioGenericActivity {
}
