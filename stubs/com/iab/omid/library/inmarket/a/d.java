// Stand-in for the OMID inmarket build's internals: watches system settings and reports the volume while started.
package com.iab.omid.library.inmarket.a;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;

public class d extends ContentObserver {
    private final Context context;
    private final a source;
    private final c listener;

    public d(Handler handler, Context context, a source, c listener) {
        super(handler);
        this.context = context;
        this.source = source;
        this.listener = listener;
    }

    public void a() {
        context.getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, this);
        listener.a(source.a(context));
    }

    public void b() {
        context.getContentResolver().unregisterContentObserver(this);
    }

    @Override
    public void onChange(boolean selfChange) {
        listener.a(source.a(context));
    }
}
