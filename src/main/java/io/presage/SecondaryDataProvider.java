/*
 * Implements DataProvider and keeps the context it is given, with nothing else of its own.
 */
package io.presage;

import android.content.Context;

public final class SecondaryDataProvider implements DataProvider {
    private final Context context;

    public SecondaryDataProvider(Context context) {
        this.context = context;
    }
}
