/*
 * Starts a loopback HTTP server on a fixed port before each test and stops it afterwards. The
 * first test posts through OkHttp with GzipRequestInterceptor and checks what the server received.
 * The second test checks that SourceCloseUtil closes a response's source, except when the request
 * asked for the OkHttp response itself.
 */
package com.androidnetworking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.ResponseType;
import com.androidnetworking.interceptors.GzipRequestInterceptor;
import com.androidnetworking.utils.SourceCloseUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.zip.GZIPInputStream;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** The gzip request interceptor against a loopback server, and closing a response's source. */
@RunWith(RobolectricTestRunner.class)
public class AndroidNetworkingTest {
  private HttpServer server;

  @Before
  public void startServer() throws Exception {
    // answers with what it received: encoding, declared and actual length, and the body unzipped
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 18092), 0);
    // The reply has four space-separated fields, such as "identity 23 23 hello hello hello hello"
    // for an uncompressed 23-byte body; a missing Content-Encoding header shows as null.
    server.createContext("/", exchange -> {
      byte[] body = exchange.getRequestBody().readAllBytes();
      String encoding = exchange.getRequestHeaders().getFirst("Content-Encoding");
      InputStream in = new ByteArrayInputStream(body);
      // Only a gzip body is unzipped, so the fourth field holds the original text whenever the
      // header matches the body.
      String text = new String(("gzip".equals(encoding) ? new GZIPInputStream(in) : in).readAllBytes());
      byte[] answer = (encoding + " " + exchange.getRequestHeaders().getFirst("Content-Length") + " "
          + body.length + " " + text).getBytes();
      exchange.sendResponseHeaders(200, answer.length);
      exchange.getResponseBody().write(answer);
      exchange.close();
    });
    server.start();
  }

  @After
  public void stopServer() {
    server.stop(0);
  }

  /**
   * Posts a 23-byte text (four 5-letter words and three spaces), with a Content-Encoding header
   * only when the caller gives one.
   */
  private static Response post(OkHttpClient client, String encoding) throws Exception {
    Request.Builder request = new Request.Builder().url("http://127.0.0.1:18092/upload")
        .post(RequestBody.create(MediaType.parse("text/plain"), "hello hello hello hello"));
    if (encoding != null) {
      request.header("Content-Encoding", encoding);
    }
    return client.newCall(request.build()).execute();
  }

  @Test
  public void bodyReachesTheServerGzippedWithItsExactLength() throws Exception {
    OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new GzipRequestInterceptor()).build();
    // The limit of 4 keeps the text's own spaces inside the last field.
    String[] answer = post(client, null).body().string().split(" ", 4);
    assertEquals("gzip", answer[0]);
    // The Content-Length header equals the number of bytes actually sent, so the interceptor
    // declares the gzipped size, not 23.
    assertEquals(answer[2], answer[1]);
    assertEquals("hello hello hello hello", answer[3]);
    // When Content-Encoding is already set, the interceptor leaves the body alone, so both lengths
    // are 23.
    assertEquals("identity 23 23 hello hello hello hello", post(client, "identity").body().string());
  }

  @Test
  public void sourceIsClosedUnlessTheCallerWantsTheOkHttpResponse() throws Exception {
    OkHttpClient client = new OkHttpClient();
    Response kept = post(client, null);
    // With OK_HTTP_RESPONSE the caller keeps the response, so its source stays open.
    SourceCloseUtil.close(kept, new ANRequest(ResponseType.OK_HTTP_RESPONSE));
    assertTrue(kept.body().source().isOpen());
    Response closed = post(client, null);
    // With STRING the source ends up closed.
    SourceCloseUtil.close(closed, new ANRequest(ResponseType.STRING));
    assertFalse(closed.body().source().isOpen());
  }
}
