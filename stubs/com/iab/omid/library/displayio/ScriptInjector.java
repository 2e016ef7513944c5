// Stand-in for the Open Measurement SDK partner build (com.iab.omid.library.displayio): script injection.
package com.iab.omid.library.displayio;

public final class ScriptInjector {

    /**
     * Puts the script in a script tag right after the opening head or html tag, else in front.
     */
    public static String injectScriptContentIntoHtml(String script, String html) {
        if (script == null || script.isEmpty() || html == null) {
            return html;
        }
        String tag = "<script type=\"text/javascript\">" + script + "</script>";
        String lower = html.toLowerCase();
        for (String opening : new String[]{"<head", "<html"}) {
            int start = lower.indexOf(opening);
            if (start >= 0 && lower.indexOf('>', start) >= 0) {
                int end = lower.indexOf('>', start) + 1;
                return html.substring(0, end) + tag + html.substring(end);
            }
        }
        return tag + html;
    }
}
