/*
 * Gives the SDK one UTF-8 charset for encoding request bodies and decoding answers.
 */
package io.presage;

import java.nio.charset.Charset;

public final class CharsetHolder {
    public static final Charset DEFAULT = Charset.forName("UTF-8");

    private CharsetHolder() {
    }
}
