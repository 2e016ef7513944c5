package com.nortafen.m2m.internal.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows the message as a long toast when run; it should run on the UI thread.
 */
final class UiUtil$1 implements Runnable {

    final Context context;
    final String message;

    UiUtil$1(Context context, String message) {
        this.context = context;
        this.message = message;
    }

    @Override
    public void run() {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
