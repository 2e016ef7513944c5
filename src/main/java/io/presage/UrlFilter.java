/*
 * Wraps one compiled regular expression and tests URLs against it.
 */
package io.presage;

import java.util.regex.Pattern;

/**
 * Tells whether a URL holds the given pattern.
 */
public final class UrlFilter {
    private final Pattern pattern;

    public UrlFilter(String pattern) {
        // The pattern is compiled once here, so an invalid pattern throws PatternSyntaxException
        // at construction, not at match time.
        this.pattern = Pattern.compile(pattern);
    }

    public final boolean matches(CharSequence input) {
        // find looks for the pattern anywhere in the input, so "ads" matches any URL that merely
        // contains it; a pattern must use ^ and $ to match a whole URL.
        return this.pattern.matcher(input).find();
    }
}
