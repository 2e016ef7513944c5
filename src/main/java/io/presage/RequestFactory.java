/*
 * Sends one blocking POST per requestAd call and reads the whole answer into memory, so it has to
 * run off the main thread. Its success payload goes to AdResponseParser to become ads. Network and
 * JSON errors come back as AdResultFailure instead of being thrown.
 */
package io.presage;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import io.presage.common.AdConfig;

/**
 * Asks the ad server for the ads of an ad unit: the answer of a 200 is a success, any other
 * status or a network error a failure.
 */
public final class RequestFactory {
    private final Context context;
    private final String baseUrl;

    RequestFactory(Context context, String baseUrl) {
        this.context = context;
        this.baseUrl = baseUrl;
    }

    public final AdResult requestAd(String adUnitId, AdConfig adConfig, String campaignId) {
        try {
            // baseUrl is joined directly with "ad", so it needs a trailing slash: a base ending in
            // /v1/ gives /v1/ad.
            HttpURLConnection connection = (HttpURLConnection) new URL(this.baseUrl + "ad").openConnection();
            // Enabling output makes HttpURLConnection send a POST.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            // A null campaignId leaves its key out, because JSONObject.put removes a key when
            // given null.
            JSONObject body = new JSONObject().put("ad_unit_id", adUnitId).put("campaign_id", campaignId)
                    .put("package_name", this.context.getPackageName());
            // Closing the stream finishes the body before the response code is read.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(CharsetHolder.DEFAULT));
            }
            int status = connection.getResponseCode();
            // Any status other than 200, including other 2xx codes such as 204, is a failure
            // naming the status.
            if (status != HttpURLConnection.HTTP_OK) {
                return new AdResultFailure(new IllegalStateException("Ad server answered " + status));
            }
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                // Reads in 4096-byte chunks until read returns -1 at the end of the stream.
                for (int read; (read = in.read(buffer)) != -1; ) {
                    answer.write(buffer, 0, read);
                }
            }
            // The body is decoded as UTF-8 whatever charset the server declares.
            return new AdResultSuccess(new String(answer.toByteArray(), CharsetHolder.DEFAULT));
        } catch (IOException | JSONException e) {
            // The failure carries the original exception, for example an unknown host or a refused
            // connection.
            return new AdResultFailure(e);
        }
    }
}
