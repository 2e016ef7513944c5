/*
 * Shows an ad's content full screen. An Intent cannot carry the content object, so show parks it
 * in a static map under a fresh id and passes only the id; onCreate takes it out again. The
 * content's start, stop and done calls follow the activity's resume, pause and destroy.
 */
package com.dorvofen.advertising.internal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

/**
 * Full-screen activity that hosts the content of one ad, an {@link AdActivityContentWrapper}.
 */
public class PwAdActivity extends Activity {

    private static final String EXTRA_CONTENT_ID = "com.dorvofen.advertising.CONTENT_ID";
    /**
     * Shared between show and onCreate, so every access is synchronized on it.
     */
    private static final SparseArray<AdActivityContentWrapper> sContents = new SparseArray<>();
    /**
     * Ids start at 1, so the default 0 read in onCreate never matches a stored entry.
     */
    private static int sLastContentId;

    private AdActivityContentWrapper mContent;

    /**
     * Starts the activity with the given content.
     */
    static void show(Context context, AdActivityContentWrapper content) {
        int id;
        synchronized (sContents) {
            id = ++sLastContentId;
            sContents.put(id, content);
        }
        Intent intent = new Intent(context, PwAdActivity.class).putExtra(EXTRA_CONTENT_ID, id);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int id = getIntent().getIntExtra(EXTRA_CONTENT_ID, 0);
        synchronized (sContents) {
            mContent = sContents.get(id);
            // The entry is removed once taken, so an id is used only once and the map stops
            // holding the content.
            sContents.remove(id);
        }
        // No entry, as with a missing extra or an id already taken, ends the activity at once.
        if (mContent == null) {
            finish();
            return;
        }
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        root.addView(mContent.getContentView(this), mContent.getContentLayoutParams());
        // The close button is added after the content, so it is drawn on top of it, in the top end
        // corner.
        if (mContent.shouldClose()) {
            Button close = new Button(this);
            close.setText("Close");
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            root.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        }
        setContentView(root);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mContent != null) {
            mContent.startContent();
        }
    }

    @Override
    protected void onPause() {
        if (mContent != null) {
            // Stopped before super.onPause, the reverse of onResume, which starts the content
            // after super.onResume.
            mContent.stopContent();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (mContent != null) {
            mContent.done();
        }
        super.onDestroy();
    }
}
