/*
 * Tests an HttpRequest built through its builder, including how the builder normalizes a delay and
 * its callbacks.
 */
package com.ai.http.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The request builder and the request's callback stack. */
public class HttpRequestTest {

  @Test
  public void builderMakesTheRequestAndCallbacksComeBackNewestFirst() {
    Callback<String> first = new Callback<String>() {};
    Callback<String> second = new Callback<String>() {};
    // The builder is given a negative delay and a null callback, and the assertions below show how
    // both are normalized.
    HttpRequest<String> request = HttpRequest.builder(String.class).url("http://127.0.0.1/a").method("POST")
        .header("X-Id", "7").delay(-500).addCallback(first).addCallback(null).build();
    request.addCallback(second);
    assertEquals("POST", request.getMethod());
    assertEquals("7", request.getHeaders().get("X-Id"));
    // A delay of -500 comes back as 0.
    assertEquals(0, request.getDelay());
    assertSame(String.class, request.getResponseType());
    // Callbacks come out newest first: second was added after build and first before it, and the
    // null callback was not stored, so the stack is empty after first is taken.
    assertSame(second, request.pollCallback());
    assertSame(first, request.peekCallback());
    assertSame(first, request.pollCallback());
    assertNull(request.pollCallback());
    request.cancel();
    assertTrue(request.isCancelled());
  }
}
