/*
 * Signs each outgoing OkHttp request. It takes the query string for GET or the body text for other
 * methods, passes the method and that content to ServerUtilities.getAuthenticationHeader, and
 * sends the request on with the result in an X-Auth header.
 */
package com.dorvofen.core.internal;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import okio.Buffer;

public class XAuthInterceptor implements Interceptor {

    private final String HEADER_XAUTH = "X-Auth";
    private final String HEADER_ACCEPT_ENCODING= "Accept-Encoding";
    private final String HEADER_CACHE_CONTROL = "Cache-Control";

    @Override
    public Response intercept(Chain chain) throws IOException {
        String contentString = "";
        String method = "";
        Request request = chain.request();

        method = request.method();
        // The method check is exact. A GET with no query, or a non-GET with no body, is signed
        // with empty content.
        if (method.equals("GET")) {
            String queryString = request.url().query();
            if (queryString != null)
                contentString = queryString;

        } else if(request.body() != null){
            try {
                // Writes the body into an in-memory okio Buffer and reads it back as UTF-8 text.
                final Request copy = request.newBuilder().build();
                final Buffer buffer = new Buffer();
                copy.body().writeTo(buffer);
                contentString = buffer.readUtf8();
            } catch (IOException e) {
                // an unreadable body is signed as empty content
                contentString = "";
            }
        }

        String encryptedHeader = ServerUtilities.getAuthenticationHeader(method, contentString);

        // header() replaces any existing value with the same name instead of adding a second one.
        Request contentRequest = request.newBuilder()
                .header(HEADER_XAUTH, encryptedHeader)
                .header(HEADER_ACCEPT_ENCODING, "")
                .build();
        Response response = chain.proceed(contentRequest);
        return response;
    }

}
