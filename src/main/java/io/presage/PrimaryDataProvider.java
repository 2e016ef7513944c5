/*
 * Holds the context it is given, as the primary DataProvider.
 */
package io.presage;

import android.content.Context;

public final class PrimaryDataProvider implements DataProvider {
    private final Context context;

    public PrimaryDataProvider(Context context) {
        this.context = context;
    }
}
