// Stand-in for the Open Measurement SDK (youappi partner build; a measurement service, not served): only the members this tree calls.
package com.iab.omid.library.youappi;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Puts the OM SDK script into ad HTML, first thing in its head (or its html, or the document). */
public class b {
    private static final Pattern HEAD = Pattern.compile("(?i)<head[^>]*>");
    private static final Pattern HTML = Pattern.compile("(?i)<html[^>]*>");

    public static String a(String script, String html) {
        String tag = "<script type=\"text/javascript\">" + script + "</script>";
        Matcher head = HEAD.matcher(html);
        Matcher top = HTML.matcher(html);
        int at = head.find() ? head.end() : top.find() ? top.end() : 0;
        return html.substring(0, at) + tag + html.substring(at);
    }
}
