/*
 * Accumulates log lines in a StringBuffer, each followed by a newline, until clear empties it;
 * getString returns everything appended since.
 */
package com.calsavex.ads;

public class MessageLogger {
    public static final int INFO = 0;
    public static final int DEBUG = 1;
    public static final int ERROR = 2;

    private StringBuffer buffer = new StringBuffer();


    public void log(String m) {
        buffer.append(m).append('\n');

    }
    public String getString() {
        return buffer.toString();
    }
    public void clear() {
        if(buffer.length()>0) buffer.setLength(0);
    }


}
