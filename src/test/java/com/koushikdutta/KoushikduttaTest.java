/*
 * Runs Ion's HttpLoader against a JDK HttpServer on a fixed loopback port and checks the
 * LoaderEmitter it reports, then that the loader declines a file URI. It also checks that several
 * AndroidAsync exception types keep the message passed to their constructors. The loader callback
 * completes one future with the emitter and hands its data emitter to a StringParser, which
 * completes a second future. The test thread therefore waits on both futures with a timeout
 * instead of on the async callbacks.
 */
package com.koushikdutta;

import static org.junit.Assert.assertEquals;

import android.net.Uri;

import com.koushikdutta.async.http.AsyncHttpGet;
import com.koushikdutta.async.http.filter.ChunkedDataException;
import com.koushikdutta.async.http.filter.DataRemainingException;
import com.koushikdutta.async.http.filter.PrematureDataEndException;
import com.koushikdutta.async.http.server.MimeEncodingException;
import com.koushikdutta.async.http.server.StreamSkipException;
import com.koushikdutta.async.http.socketio.SocketIOException;
import com.koushikdutta.async.parser.StringParser;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Loader;
import com.koushikdutta.ion.ResponseServedFrom;
import com.koushikdutta.ion.loader.HttpLoader;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/** Ion's HTTP loader against a loopback server, and the AndroidAsync exceptions. */
@RunWith(RobolectricTestRunner.class)
public class KoushikduttaTest {

  @Test
  public void httpLoaderLoadsAnHttpUrlAndLeavesOtherSchemes() throws Exception {
    // Port 18093 is fixed, so the test fails if another process already holds it.
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 18093), 0);
    server.createContext("/", exchange -> {
      // The body for /pic is "loaded /pic", 11 bytes, which is the length the emitter must report.
      byte[] body = ("loaded " + exchange.getRequestURI().getPath()).getBytes();
      // The getServedFrom assertion below expects LOADED_FROM_CACHE alongside this header value.
      exchange.getResponseHeaders().add("X-Served-From", "cache");
      exchange.sendResponseHeaders(200, body.length);
      exchange.getResponseBody().write(body);
      exchange.close();
    });
    server.start();
    try {
      Ion ion = Ion.getDefault(RuntimeEnvironment.getApplication());
      CompletableFuture<Loader.LoaderEmitter> loaded = new CompletableFuture<>();
      CompletableFuture<String> body = new CompletableFuture<>();
      new HttpLoader().load(ion, new AsyncHttpGet("http://127.0.0.1:18093/pic"), (e, emitter) -> {
        loaded.complete(emitter);
        // The body is parsed from the emitter's data stream, so the body future completes only
        // after the whole response has been read.
        new StringParser().parse(emitter.getDataEmitter()).setCallback((e2, text) -> body.complete(text));
      });
      Loader.LoaderEmitter emitter = loaded.get(10, TimeUnit.SECONDS);
      assertEquals(200, emitter.getHeaders().code());
      assertEquals(11, emitter.length());
      assertEquals(ResponseServedFrom.LOADED_FROM_CACHE, emitter.getServedFrom());
      assertEquals("loaded /pic", body.get(10, TimeUnit.SECONDS));
      // A file: URI is not taken up by HttpLoader: load returns null.
      assertEquals(null, new HttpLoader().load(ion, new AsyncHttpGet(Uri.parse("file:///pic")), (e, emitter2) -> { }));
    } finally {
      // Stopping in finally frees the fixed port even when an assertion fails.
      server.stop(0);
    }
  }

  @Test
  public void asyncExceptionsCarryTheirMessages() {
    assertEquals("chunk", new ChunkedDataException("chunk").getMessage());
    // The second constructor argument, passed as null, does not affect the message.
    assertEquals("left", new DataRemainingException("left", null).getMessage());
    assertEquals("early", new PrematureDataEndException("early").getMessage());
    assertEquals("mime", new MimeEncodingException("mime").getMessage());
    assertEquals("skip", new StreamSkipException("skip").getMessage());
    assertEquals("socket", new SocketIOException("socket").getMessage());
  }
}
