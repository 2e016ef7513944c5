/*
 * Checks that each Privonor exception keeps the message and the cause it is given. It also checks
 * that the protection exception, built through its declared constructor, prefixes its message.
 */
package io.privonor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import io.privonor.protection.PrivonorProtectionException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.lang.reflect.Constructor;

@RunWith(RobolectricTestRunner.class)
public class PrivonorExceptionsTest {

  @Test
  public void eachExceptionCarriesItsMessageAndCause() throws Exception {
    IOException cause = new IOException("x");
    // PrivonorNotInitializedException is only checked with a message.
    Exception[] plain = {new PrivonorException("m"), new PrivonorClientException("m"), new PrivonorServerException("m"),
        new PrivonorNotInitializedException("m")};
    for (Exception e : plain) {
      assertEquals("m", e.getMessage());
    }
    Exception[] caused = {new PrivonorException("m", cause), new PrivonorClientException("m", cause), new PrivonorServerException("m", cause)};
    for (Exception e : caused) {
      assertEquals("m", e.getMessage());
      assertSame(cause, e.getCause());
    }
    PrivonorException wrapped = new PrivonorException(cause);
    // With only a cause, the message equals cause.toString(), "java.io.IOException: x".
    assertEquals("java.io.IOException: x", wrapped.getMessage());
    assertSame(cause, wrapped.getCause());
    Constructor<PrivonorProtectionException> protection = PrivonorProtectionException.class.getDeclaredConstructor(String.class, Throwable.class);
    // setAccessible lets the test call the constructor even if it is not public.
    protection.setAccessible(true);
    PrivonorProtectionException e = protection.newInstance("m", cause);
    assertEquals("PrivonorProtection: m", e.getMessage());
    assertSame(cause, e.getCause());
  }
}
