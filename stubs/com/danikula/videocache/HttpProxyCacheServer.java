// Stand-in for AndroidVideoCache's HttpProxyCacheServer (com.danikula.videocache, not served): a small
// proxy on 127.0.0.1 that downloads each media URL once into the cache folder, reports the progress
// to its listeners and serves the cached file.
package com.danikula.videocache;

import android.content.Context;

import com.danikula.videocache.file.FileNameGenerator;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public class HttpProxyCacheServer {
    private final File cacheDir;
    private final long maxCacheSize;
    private final FileNameGenerator fileNameGenerator;
    private final Map<String, List<CacheListener>> listeners = new ConcurrentHashMap<>();
    private final HttpServer server;

    private HttpProxyCacheServer(Builder builder) {
        cacheDir = builder.cacheDir;
        maxCacheSize = builder.maxCacheSize;
        fileNameGenerator = builder.fileNameGenerator;
        cacheDir.mkdirs();
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException("Cache proxy can't start: " + e.getMessage(), e);
        }
        server.createContext("/", this::serve);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public String getProxyUrl(String url) {
        if (isCached(url)) {
            return "file://" + file(url).getAbsolutePath();
        }
        try {
            return "http://127.0.0.1:" + server.getAddress().getPort() + "/?url=" + URLEncoder.encode(url, "UTF-8");
        } catch (IOException e) {
            return url;
        }
    }

    public boolean isCached(String url) {
        return file(url).exists();
    }

    public void registerCacheListener(CacheListener listener, String url) {
        listeners.computeIfAbsent(url, k -> new CopyOnWriteArrayList<>()).add(listener);
    }

    /** Deletes the oldest cached files, never the given one, until the cache fits its size. */
    public void trimCache(File keep) {
        File[] files = cacheDir.listFiles();
        if (files == null) return;
        Arrays.sort(files, Comparator.comparingLong(File::lastModified));
        long total = 0;
        for (File f : files) total += f.length();
        for (File f : files) {
            long length = f.length();
            if (total <= maxCacheSize) break;
            if (!f.equals(keep) && f.delete()) total -= length;
        }
    }

    public void shutdown() {
        server.stop(0);
    }

    private File file(String url) {
        return new File(cacheDir, fileNameGenerator.generate(url));
    }

    /**
     * The file is downloaded whole before any byte is sent, and Range headers are ignored, unlike
     * AndroidVideoCache, which streams to the player while downloading and answers partial
     * requests.
     */
    private void serve(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String url = URLDecoder.decode(query.substring(query.indexOf('=') + 1), "UTF-8");
        try {
            File cached = download(url);
            exchange.sendResponseHeaders(200, cached.length());
            try (OutputStream out = exchange.getResponseBody()) {
                Files.copy(cached.toPath(), out);
            }
        } catch (IOException e) {
            exchange.sendResponseHeaders(502, -1);
        }
        exchange.close();
    }

    private synchronized File download(String url) throws IOException {
        File target = file(url);
        if (target.exists()) return target;
        File part = new File(target.getPath() + ".download");
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        long length = connection.getContentLengthLong();
        long done = 0;
        int percents = -1;
        try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
                done += n;
                int now = length > 0 ? (int) (done * 100 / length) : 0;
                if (now != percents && now < 100) notify(part, url, percents = now);
            }
        }
        part.renameTo(target);
        notify(target, url, 100);
        return target;
    }

    private void notify(File file, String url, int percents) {
        List<CacheListener> list = listeners.get(url);
        if (list != null) {
            for (CacheListener listener : list) listener.onCacheAvailable(file, url, percents);
        }
    }

    public static final class Builder {
        private File cacheDir;
        private long maxCacheSize = 512L * 1024 * 1024;
        /**
         * The default names a file by the hex hash code of its URL, unlike AndroidVideoCache,
         * whose default name is the URL's MD5 digest.
         */
        private FileNameGenerator fileNameGenerator = url -> Integer.toHexString(url.hashCode());

        public Builder(Context context) {
            cacheDir = new File(context.getCacheDir(), "video-cache");
        }

        public Builder cacheDirectory(File file) {
            cacheDir = file;
            return this;
        }

        public Builder maxCacheSize(long maxSize) {
            maxCacheSize = maxSize;
            return this;
        }

        public Builder fileNameGenerator(FileNameGenerator generator) {
            fileNameGenerator = generator;
            return this;
        }

        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer(this);
        }
    }
}
