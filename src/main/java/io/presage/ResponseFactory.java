/*
 * Creates a ResponseFactory only through Companion.create, which keeps the application context
 * instead of the context passed in, so an activity handed to it is not held.
 */
package io.presage;

import android.content.Context;

/**
 * The response side of the ad load, built for the application's context.
 */
public final class ResponseFactory {
    private final Context context;

    private ResponseFactory(Context context) {
        this.context = context;
    }

    public static final class Companion {
        private Companion() {
        }

        public static ResponseFactory create(Context context) {
            return new ResponseFactory(context.getApplicationContext());
        }
    }
}
