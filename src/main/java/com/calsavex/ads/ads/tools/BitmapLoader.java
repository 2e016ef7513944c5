/*
 * Downloads an image from a URL on a background AsyncTask and decodes it into a Bitmap. A caller
 * builds the loader with the URL, registers listeners through addListener, then calls exec. When
 * the task finishes, the result is stored on the loader and each listener hears onSuccess or
 * onError. The listener list, the bitmap and the loaded flag are shared between the outer object
 * and the inner task.
 */
package com.calsavex.ads.ads.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.safedk.android.internal.partials.DisplayioNetworkBridge;
import com.safedk.android.internal.partials.DisplayioThreadBridge;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class BitmapLoader {
    String url;
    Bitmap bitmap;
    boolean loaded = false;
    ArrayList<BitmapLoadListener> listeners = new ArrayList<>();

    public BitmapLoader(String url) {
        this.url = url;
    }

    public void addListener(BitmapLoadListener listener) {
        listeners.add(listener);
    }

    /**
     * Listeners should be added before this call, because the list is only read once the task
     * completes.
     */
    public void exec() {
        PreloadImageTask loadTask = new PreloadImageTask();

        // From HONEYCOMB on, the thread pool executor is requested explicitly so that several
        // loaders can download in parallel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            DisplayioThreadBridge.asyncTaskExecuteOnExecutor(loadTask, AsyncTask.THREAD_POOL_EXECUTOR, new String[]{this.url});
        } else {
            DisplayioThreadBridge.asyncTaskExecute(loadTask, new String[]{this.url});
        }
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public boolean isLoaded() {
        return loaded;
    }

    protected class PreloadImageTask extends AsyncTask<String, String, Bitmap> {
        @Override
        protected Bitmap doInBackground(final String[] params) {
            try {
                // Any exception from the connection or stream becomes a null result, which
                // onPostExecute reports as an error.
                Bitmap bmp = loadBitmap(params[0]);
                return bmp;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(final Bitmap bitmap) {
            // Runs on the UI thread. BitmapFactory.decodeStream returns null for data it cannot
            // decode, so bad image bytes also end up in the onError branch, and loaded stays
            // false.
            BitmapLoader.this.bitmap = bitmap;
            if (BitmapLoader.this.bitmap == null) {
                for (BitmapLoadListener listener : BitmapLoader.this.listeners) {
                    listener.onError();
                }
            } else {
                BitmapLoader.this.loaded = true;
                for (BitmapLoadListener listener : BitmapLoader.this.listeners) {
                    listener.onSuccess();
                }
            }
        }

        /**
         * Opens the connection through the SafeDK network bridge, wrapped by Firebase performance
         * instrumentation. It then decodes the whole buffered stream in one pass.
         */
        private Bitmap loadBitmap(final String url) throws IOException {
            URL u = new URL(url);
            URLConnection urlConnection = (URLConnection) FirebasePerfUrlConnection.instrument(DisplayioNetworkBridge.urlOpenConnection(u));
            DisplayioNetworkBridge.urlConnectionConnect(urlConnection);

            InputStream is = DisplayioNetworkBridge.urlConnectionGetInputStream(urlConnection);
            BufferedInputStream bis = new BufferedInputStream(is);

            Bitmap bitmap = null;

            try {
                bitmap = BitmapFactory.decodeStream(bis);
            } catch (Exception e) {
                for(BitmapLoader.BitmapLoadListener listener : BitmapLoader.this.listeners) {
                    listener.onError();
                }
                e.printStackTrace();
            }

            // The streams are closed only when the code reaches this point; an IOException thrown
            // earlier propagates to doInBackground.
            bis.close();
            is.close();
            return bitmap;
        }
    }

    public static abstract class BitmapLoadListener {
        public abstract void onSuccess();
        public abstract void onError();
    }
}
