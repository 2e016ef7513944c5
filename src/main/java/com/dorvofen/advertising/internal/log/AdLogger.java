package com.dorvofen.advertising.internal.log;

import com.dorvofen.core.PwLog;

/**
 * Logs messages, splitting long ones into chunks of at most LOG_BUFFER_SIZE characters.
 */
public class AdLogger {

    /**
     * Upper bound on characters per log call; longer messages are split so each piece stays at or
     * under this size.
     */
    private static final int LOG_BUFFER_SIZE = 4060;

    /**
     * Messages of exactly LOG_BUFFER_SIZE characters are still printed in one call; only longer
     * ones are chunked.
     */
    public static void log(String tag, String message) {
        if (message.length() > LOG_BUFFER_SIZE) {
            printInChunks(tag, message);
        } else {
            PwLog.v(tag, message);
        }
    }

    /**
     * Prints consecutive substrings in order. For example, 9000 characters print as 4060, 4060 and
     * 880. The last chunk shrinks to whatever remains, so substring never runs past the end.
     */
    private static void printInChunks(String tag, String message) {
        int remain = message.length();
        int index = 0;
        int printSize = LOG_BUFFER_SIZE;
        while (remain > 0) {
            if (remain < printSize) {
                printSize = remain;
            }
            //re-parse into chunk
            String passString = message.substring(index, index + printSize);
            index += printSize;
            remain -= printSize;
            //print the resulting string
            PwLog.v(tag, passString);
        }
    }
}
