/*
 * Describes one HTTP request whose settings are collected by the nested builder and copied into
 * the request when build() runs. The builder starts with method "GET", retryOnFailure true and
 * cacheEnabled false. The private constructor copies each field by reference, so the header map,
 * the parameter map and the callback stack stay shared with the builder. After building, callers
 * can still push callbacks, which pollCallback and peekCallback read in last-in, first-out order.
 * cancel() sets an atomic flag, so a cancel made on one thread is seen by another thread that
 * checks isCancelled.
 */
package com.ai.http.network;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.atomic.AtomicBoolean;

public class HttpRequest<T> {
    private boolean logging;
    private String contentType;
    private Object body;
    private Map<String, String> headers;
    /**
     * Null until the first callback is added; pollCallback and peekCallback both treat null like
     * an empty stack.
     */
    private Stack<Callback> callbacks;
    private String method;
    private int retries;
    private String path;
    private Map<String, String> params;
    private Class<T> responseType;
    private Object tag;
    private int delay;
    private int readTimeout;
    private InputStream inputStream;
    /**
     * Atomic so that cancel and isCancelled can be called from different threads without extra
     * locking.
     */
    private AtomicBoolean cancelled = new AtomicBoolean(false);
    private String url;
    /**
     * Package-visible, unlike the other fields, so code in this package can read or change it
     * without the getter and setter.
     */
    int maxAttempts;
    private boolean retryOnFailure = true;
    private boolean cacheEnabled = false;

    /**
     * Private, so instances come only from HttpRequestBuilder.build(). Reference fields are
     * assigned, not copied, so later header or callback additions on the same builder can appear
     * in this request.
     */
    private HttpRequest(HttpRequestBuilder httpRequestBuilder) {
        this.tag = httpRequestBuilder.tag;
        this.url = httpRequestBuilder.url;
        this.callbacks = httpRequestBuilder.callbacks;
        this.responseType = httpRequestBuilder.responseType;
        this.method = httpRequestBuilder.method;
        this.retries = httpRequestBuilder.retries;
        this.contentType = httpRequestBuilder.contentType;
        this.body = httpRequestBuilder.body;
        this.headers = httpRequestBuilder.headers;
        this.maxAttempts = httpRequestBuilder.maxAttempts;
        this.path = httpRequestBuilder.path;
        this.params = httpRequestBuilder.params;
        this.logging = httpRequestBuilder.logging;
        this.readTimeout = httpRequestBuilder.readTimeout;
        this.delay = httpRequestBuilder.delay;
        this.retryOnFailure = httpRequestBuilder.retryOnFailure;
        this.cacheEnabled = httpRequestBuilder.cacheEnabled;
    }

    /**
     * Gives a builder whose type parameter matches the class the response should be read as.
     */
    public static <T> HttpRequestBuilder<T> builder(Class<T> responseType) {
        return new HttpRequestBuilder<T>(responseType);
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    /**
     * A null callback is ignored. Stack.add appends to the top, so this callback becomes the next
     * one pollCallback returns.
     */
    public HttpRequest addCallback(Callback<T> callback) {
        if (callback != null) {
            if (callbacks == null) {
                callbacks = new Stack<>();
            }
            callbacks.add(callback);
        }
        return this;
    }

    public void setMaxAttempts(int maxAttempts) {
        this.maxAttempts = maxAttempts;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getContentType() {
        return contentType;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Class<T> getResponseType() {
        return responseType;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getRetries() {
        return retries;
    }

    /**
     * Removes and returns the top callback. For example, if A is added and then B, the calls
     * return B, then A, then null.
     */
    public Callback pollCallback() {
        if (callbacks == null || callbacks.empty()) {
            return null;
        }
        return callbacks.pop();
    }

    /**
     * Same lookup as pollCallback but leaves the stack unchanged, so repeated calls return the
     * same callback.
     */
    public Callback peekCallback() {
        if (callbacks == null || callbacks.empty()) {
            return null;
        }
        return callbacks.peek();
    }

    public Object getBody() {
        return body;
    }

    public String getMethod() {
        return method;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    /**
     * Returns the live stack itself, which may be null if no callback was ever added.
     */
    public Stack<Callback> getCallbacks() {
        return callbacks;
    }

    public String getPath() {
        return path;
    }

    public String getUrl() {
        return url;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public void cancel() {
        cancelled.set(true);
    }

    public int getMaxAttempts() {
        return maxAttempts;
    }

    public int getDelay() {
        return delay;
    }

    /**
     * Stays false until cancel() is called, and then stays true because nothing resets the flag.
     */
    public boolean isCancelled() {
        return cancelled != null && cancelled.get();
    }

    public boolean isRetryOnFailure() {
        return retryOnFailure;
    }

    public boolean isCacheEnabled() {
        return cacheEnabled;
    }

    public static class HttpRequestBuilder<T> {
        private int retries;
        private String url;
        private Stack<Callback<T>> callbacks;
        /**
         * Raw type, so responseType(...) can store any class whatever T is.
         */
        private Class responseType;
        private String method;
        private String contentType;
        private HashMap<String, String> headers;
        private Object tag;
        private int maxAttempts;
        private String path;
        private HashMap<String, String> params;
        private boolean logging;
        private int readTimeout;
        private Object body;
        private int delay;
        private boolean retryOnFailure = true;
        private boolean cacheEnabled = false;

        /**
         * Leaves responseType null unless responseType(...) is called later.
         */
        public HttpRequestBuilder() {
            this.method = "GET";
        }

        public HttpRequestBuilder(Class<T> tClass) {
            this.responseType = tClass;
            this.method = "GET";
        }

        public HttpRequestBuilder<T> retries(int count) {
            retries = count;
            return this;
        }

        /**
         * Pushed callbacks come out last-added-first once the request is built and polled.
         */
        public HttpRequestBuilder<T> addCallback(Callback<T> callback) {
            if (callback != null) {
                if (this.callbacks == null) {
                    this.callbacks = new Stack<>();
                }
                this.callbacks.push(callback);
            }
            return this;
        }

        public HttpRequestBuilder<T> responseType(Class<? extends Object> responseType) {
            this.responseType = responseType;
            return this;
        }

        public HttpRequestBuilder<T> body(Object body) {
            this.body = body;
            return this;
        }

        public HttpRequestBuilder<T> url(String url) {
            this.url = url;
            return this;
        }

        /**
         * The map is created on first use, and a repeated key replaces its earlier value.
         */
        public HttpRequestBuilder<T> header(String key, String value) {
            if (headers == null) {
                headers = new HashMap<>();
            }
            headers.put(key, value);
            return this;
        }

        public HttpRequestBuilder<T> retryOnFailure(boolean retryOnFailure) {
            this.retryOnFailure = retryOnFailure;
            return this;
        }

        /**
         * Can be called more than once. Each request built this way refers to the same maps and
         * callback stack held by this builder.
         */
        public HttpRequest<T> build() {
            return new HttpRequest<T>(this);
        }

        /**
         * Negative values are clamped, so delay(-50) stores 0 and positive values are kept
         * unchanged.
         */
        public HttpRequestBuilder<T> delay(int delayInMillis) {
            this.delay = delayInMillis;
            if (this.delay < 0) {
                this.delay = 0;
            }

            return this;
        }

        public HttpRequestBuilder<T> method(String method) {
            this.method = method;
            return this;
        }

        public HttpRequestBuilder<T> cacheEnabled(boolean enabled) {
            this.cacheEnabled = enabled;
            return this;
        }

        /**
         * Stored as given, with no clamping, unlike delay.
         */
        public HttpRequestBuilder<T> readTimeout(int readTimeoutInMillis) {
            this.readTimeout = readTimeoutInMillis;
            return this;
        }

        public HttpRequestBuilder<T> path(String path) {
            this.path = path;
            return this;
        }
    }
}
