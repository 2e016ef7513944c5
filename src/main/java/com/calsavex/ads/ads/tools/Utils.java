/*
 * Static helpers: a thread-safe generator of view ids that wraps around, and a reader that turns a
 * stream into text. The id counter is set up in the class's static initializer, by way of
 * initStatics.
 */
package com.calsavex.ads.ads.tools;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.concurrent.atomic.AtomicInteger;

public class Utils {
    private static AtomicInteger idCounter;

    // The counter is only created when the SDK is enabled through SafeDK.
    static {
        Logger.d("Displayio|SafeDK: Execution> Lcom/calsavex/ads/ads/tools/Utils;-><clinit>()V");
        if (DexBridge.isSDKEnabled("io.display.sdk")) {
            StartTimeStats instance = StartTimeStats.getInstance();
            instance.startMeasure("io.display.sdk", "Lcom/calsavex/ads/ads/tools/Utils;-><clinit>()V");
            initStatics();
            instance.stopMeasure("Lcom/calsavex/ads/ads/tools/Utils;-><clinit>()V");
        }
    }

    static void initStatics() {
        idCounter = new AtomicInteger(1);
    }

    /**
     * A compare-and-set loop hands out each value once, even across threads. It returns the
     * current value and stores the next one, wrapping to 1 after 16777215. For example, a counter
     * at 16777215 returns 16777215 and leaves 1 for the next call, so ids stay within 1 to
     * 16777215.
     */
    public static int generateViewId() {
        for (; ; ) {
            final int result = idCounter.get();
            int newValue = result + 1;
            if (newValue > 16777215) {
                newValue = 1;
            }
            if (idCounter.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }

    /**
     * Lines are joined with no separator, so the text "a\nb" comes back as "ab". If a read fails,
     * the text gathered so far is discarded and an empty string is returned. Closing the reader in
     * the finally block also closes the stream that was passed in.
     */
    public static String getStringFromStream(InputStream stream, Charset charset)
    {
        StringBuilder resp = new StringBuilder();

        BufferedReader reader = new BufferedReader(new InputStreamReader(stream, charset));
        String line;

        try {
            while ((line = reader.readLine()) != null) {
                resp.append(line);
            }
        } catch (IOException e) {
            return "";
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return resp.toString();
    }
}
