/*
 * Holds global SDK settings; ENVIRONMENT is read once from PwCoreSession when this class first
 * initializes.
 */
package com.dorvofen.core;

public final class Config {
    public static PwCoreSession.Environment ENVIRONMENT = PwCoreSession.getInstance().getEnvironment();

    public static String SDK_VERSION = "3.0.3";

    public static boolean DEBUG = false;

    public static String MARS_URL = "https://register-api.sdk.example/v1.0/api/register/";
}
