// Stand-in for the Open Measurement SDK partner build (com.iab.omid.library.displayio): the session kept by the SDK's registry.
package com.iab.omid.library.displayio.adsession;

import android.view.View;

import com.iab.omid.library.displayio.publisher.AdSessionStatePublisher;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class a extends AdSession {
    final AdSessionConfiguration configuration;
    final AdSessionContext context;
    private final AdSessionStatePublisher publisher = new AdSessionStatePublisher();
    private final List<WeakReference<View>> obstructions = new ArrayList<>();
    private WeakReference<View> adView;
    boolean started;
    boolean finished;

    a(AdSessionConfiguration configuration, AdSessionContext context) {
        this.configuration = configuration;
        this.context = context;
        com.iab.omid.library.displayio.b.a.a().a(this);
    }

    @Override
    public void start() {
        if (!started && !finished) {
            started = true;
            com.iab.omid.library.displayio.b.a.a().b(this);
        }
    }

    @Override
    public void finish() {
        if (!finished) {
            finished = true;
            com.iab.omid.library.displayio.b.a.a().c(this);
        }
    }

    @Override
    public void registerAdView(View adView) {
        if (!finished) {
            this.adView = new WeakReference<>(adView);
        }
    }

    @Override
    public void addFriendlyObstruction(View friendlyObstruction) {
        if (!finished) {
            obstructions.add(new WeakReference<>(friendlyObstruction));
        }
    }

    public AdSessionStatePublisher getAdSessionStatePublisher() {
        return publisher;
    }
}
