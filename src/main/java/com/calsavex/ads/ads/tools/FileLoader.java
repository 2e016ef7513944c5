/*
 * Downloads a remote file into the app cache directory and reports completion to a single
 * OnLoadedListener. The local file is named after the last path segment of the URL. exec either
 * accepts an existing non-empty cached copy and calls back right away, or it starts an AsyncTask
 * that streams the URL to that file. getUri then returns the local path once the loader is marked
 * loaded, and the remote URL otherwise. The fileLoaded and loadFailed flags are shared between the
 * outer object and the task.
 */
package com.calsavex.ads.ads.tools;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;

import com.calsavex.ads.Controller;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.safedk.android.internal.partials.DisplayioFilesBridge;
import com.safedk.android.internal.partials.DisplayioNetworkBridge;
import com.safedk.android.internal.partials.DisplayioThreadBridge;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class FileLoader {
    String url;
    String filePath;
    FileDownloadTask loadTask;
    OnLoadedListener listener;
    boolean fileLoaded = false;
    int connectTimeoutSec = 5;
    int readTimeoutSec = 30;
    private boolean loadFailed = false;

    public FileLoader()
    {

    }

    public FileLoader(String url) {
        this.url = url;
        // The cache file name is the text after the last slash, so a URL ending in /media/clip.mp4
        // maps to the cache directory plus clip.mp4. Two URLs with the same last segment therefore
        // share one file.
        this.filePath = Controller.getInstance().getContext().getCacheDir() + File.separator + url.split("/")[url.split("/").length - 1];
    }

    public void setUrl(String url) {
        this.url = url;
        this.filePath = Controller.getInstance().getContext().getCacheDir() + File.separator + url.split("/")[url.split("/").length - 1];
    }

    public void setListener(OnLoadedListener listener) {
        this.listener = listener;
    }

    public void setConnTimeoutSec(int sec) {
        this.connectTimeoutSec = sec;
    }

    public void setReadTimeoutSec(int sec) {
        this.readTimeoutSec = sec;
    }

    /**
     * Set the URL and the listener before calling this; a cached hit calls onLoaded synchronously,
     * from within exec itself.
     */
    public void exec() {
        File videoFile = new File(this.filePath);
        if (DisplayioFilesBridge.fileExists(videoFile) && DisplayioFilesBridge.fileLength(videoFile) != 0) {
            if (!DisplayioFilesBridge.fileCanRead(videoFile)) {
                DisplayioFilesBridge.fileSetReadable(videoFile, true);
            }

            if (DisplayioFilesBridge.fileCanRead(videoFile)) {
                this.setIsFileLoaded(true);
                if (this.listener != null) {
                    this.listener.onLoaded();
                }
            }
        } else {
            // The flag is cleared before the download starts, so isFileLoaded stays false until
            // handleResult runs.
            this.setIsFileLoaded(false);
            loadTask = new FileDownloadTask();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                DisplayioThreadBridge.asyncTaskExecuteOnExecutor(loadTask, AsyncTask.THREAD_POOL_EXECUTOR, new String[]{this.url, this.filePath});
            } else {
                DisplayioThreadBridge.asyncTaskExecute(loadTask, new String[]{this.url, this.filePath});
            }
        }
    }

    protected void setIsFileLoaded(boolean state) {
        this.fileLoaded = state;
    }

    public boolean isFileLoaded() {
        return this.fileLoaded;
    }

    /**
     * The path is recomputed from the URL rather than taken from filePath, and it gives the same
     * value. If the file is not usable yet, the remote URL is returned instead, so a caller can
     * still play it from the network.
     */
    public Uri getUri() {

        String path = Controller.getInstance().getContext().getCacheDir() + File.separator + url.split("/")[url.split("/").length - 1];
        File file = new File(path);
        if (!DisplayioFilesBridge.fileCanRead(file)) {
            DisplayioFilesBridge.fileSetReadable(file, true);
        }
        if (isFileLoaded() && DisplayioFilesBridge.fileExists(file) && DisplayioFilesBridge.fileLength(file) > 0) {
            return Uri.parse(path);
        } else {
            return Uri.parse(url);
        }
    }

    class FileDownloadTask extends AsyncTask<String, String, Boolean>  {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Reset on the UI thread before the background work begins, so a loader that failed
            // earlier can report success on a retry.
            loadFailed = false;
        }

        protected Boolean downloadFile(String[] params)
        {
            final String path = params[0];
            final String filePath = params[1];

            // If a file already exists at the target path, no network request is made and the
            // result is true.
            if (!DisplayioFilesBridge.fileExists(new File(filePath))) {
                try {
                    URL u = new URL(path);
                    URLConnection urlConnection = (URLConnection) FirebasePerfUrlConnection.instrument(DisplayioNetworkBridge.urlOpenConnection(u));
                    // The settings are in seconds and converted here to milliseconds, so the
                    // defaults give a 5000 ms connect timeout and a 30000 ms read timeout.
                    urlConnection.setConnectTimeout(connectTimeoutSec * 1000);
                    urlConnection.setReadTimeout(readTimeoutSec * 1000);
                    DisplayioNetworkBridge.urlConnectionConnect(urlConnection);

                    InputStream is = DisplayioNetworkBridge.urlConnectionGetInputStream(urlConnection);
                    // The data is copied in 5 KB chunks; a read of -1 marks the end of the stream.
                    BufferedInputStream bis = new BufferedInputStream(is, 1024*5);
                    FileOutputStream fos = DisplayioFilesBridge.fileOutputStreamCtor(filePath);
                    byte[] buf = new byte[1024*5];
                    int inp = 0;
                    while ((inp = bis.read(buf)) != -1) {
                        DisplayioFilesBridge.fileOutputStreamWrite(fos, buf, 0, inp);
                    }
                    fos.flush();
                    fos.close();
                    bis.close();
                    is.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // A failure removes any partial file, since later runs only check existence
                    // above.
                    new File(filePath).delete();
                    loadFailed = true;
                    return false;
                }
            }

            return true;
        }

        protected void handleResult(Boolean result)
        {
            super.onPostExecute(result);

            // The outcome is decided by the loadFailed field, not by the result argument;
            // downloadFile sets the field only in its catch block.
            if (loadFailed) {
                if(listener != null) {
                    listener.onLoadError();
                }
            } else {
                FileLoader.this.setIsFileLoaded(true);
                if(listener != null) {
                    listener.onLoaded();
                }
            }
        }


        @Override
        protected Boolean doInBackground(String... params) {
            return downloadFile(params);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            handleResult(result);
        }
    }
    /**
     * Callbacks for FileLoader: onLoaded follows a cache hit or a successful download, and
     * onLoadError follows a failed download.
     */
    public static abstract class OnLoadedListener {
        public abstract void onLoaded();

        public abstract void onLoadError();
    }
}
