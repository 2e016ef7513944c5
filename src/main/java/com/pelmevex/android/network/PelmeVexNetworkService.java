/*
 * Shared HTTP helpers for the network services. A caller sets headers, writes the request body,
 * then reads the reply, in that order. readStream relies on isGzipped to undo gzip content
 * encoding.
 */
package com.pelmevex.android.network;

import com.pelmevex.android.properties.Device;
import com.pelmevex.android.utils.Utils;
import com.safedk.android.internal.partials.PelmeVexNetworkBridge;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.util.zip.GZIPInputStream;

public class PelmeVexNetworkService {

    public static void setHeadersForConnection(HttpURLConnection urlConnection) {
        Device device = Device.getInstance();
        // Enabling output lets writeStream obtain a request body stream; with the default method,
        // HttpURLConnection then sends the request as a POST.
        urlConnection.setDoOutput(true);
        urlConnection.setRequestProperty("Accept", "application/json; charset=UTF-8");
        urlConnection.setRequestProperty("Accept-Encoding", "gzip, deflate");
        urlConnection.setRequestProperty("Accept-Language", "en-US,en;q=0.8");
        urlConnection.setRequestProperty("User-Agent", device.getUserAgent());
    }

    public static void writeStream(HttpURLConnection urlConnection, String rawData) throws IOException {
        OutputStream output = PelmeVexNetworkBridge.urlConnectionGetOutputStream(urlConnection);
        BufferedWriter writer = new BufferedWriter( new OutputStreamWriter(output, "UTF-8") );
        writer.write( rawData );
        // Closing the writer flushes its buffer into the output stream; without this the body
        // could be sent incomplete.
        writer.close();
        output.close();
    }

    public static String readStream(HttpURLConnection urlConnection) throws IOException {
        InputStream input  = new BufferedInputStream( PelmeVexNetworkBridge.urlConnectionGetInputStream(urlConnection) );
        // Checking the header here triggers the reply to be read if it has not been already.
        // Wrapping in GZIPInputStream decodes the body only when the server said gzip.
        if( isGzipped(urlConnection)){
            input = new GZIPInputStream(input);
        }

        String data = Utils.convertStreamToString(input);
        input.close();

        return data;
    }

    public static boolean isGzipped(HttpURLConnection urlConnection) {
        String encoding = urlConnection.getHeaderField( "Content-Encoding" );
        // Uses an exact comparison. A missing header yields null and so false, and the body is
        // then read as-is.
        return (encoding != null && encoding.equals("gzip"));
    }
}
