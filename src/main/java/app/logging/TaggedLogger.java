/*
 * Logs to Android's Log under one tag, prefixing each message with a bracketed, comma-joined list
 * of keys. The constructor builds the prefix, creates a GmsLogger for the tag, and probes once for
 * the lowest enabled priority. debug checks that cached level, while error always writes. Messages
 * are formatted with the US locale only when arguments are given.
 */
package app.logging;

import android.util.Log;

import java.util.Locale;

import com.google.android.gms.common.internal.GmsLogger;

public class TaggedLogger {
    private static final int VERBOSE = Log.VERBOSE;

    private static final int ASSERT = Log.ASSERT;
    private static final int DEBUG = Log.DEBUG;
    private final String prefix;
    private final String tag;
    private final GmsLogger writer;
    private final int level;

    /**
     * Keys join as a bracketed list plus a space, so ("Tag", "a", "b") gives the prefix "[a,b] ",
     * and no keys give an empty prefix.
     */
    public TaggedLogger(String tag, String... keys) {
        int length = keys.length;
        String prefix;

        if (length == 0) {
            prefix = "";
        } else {
            StringBuilder builder = new StringBuilder();
            builder.append('[');

            for (String key : keys) {
                // A length above 1 means a key already follows the opening bracket, so commas go
                // only between keys.
                if (builder.length() > 1) {
                    builder.append(",");
                }

                builder.append(key);
            }

            builder.append("] ");
            prefix = builder.toString();
        }

        this.prefix = prefix;
        this.tag = tag;
        this.writer = new GmsLogger(tag);

        // lowest priority enabled for the tag, or ASSERT + 1 when none is
        int check = VERBOSE;

        // For example, if the tag is loggable from INFO upward, the loop stops at INFO and debug
        // output is suppressed.
        for (; check <= ASSERT; check++) {
            if (Log.isLoggable(tag, check)) {
                break;
            }
        }

        // Fixed at construction; later changes to the tag's loggable setting are not picked up.
        this.level = check;
    }

    public void debug(String format, Object... args) {
        if (isLoggable(DEBUG)) {
            Log.d(tag, format(format, args));
        }
    }

    public void error(String format, Object... args) {
        Log.e(tag, format(format, args));
    }

    protected String format(String format, Object... args) {
        String result = format;

        if (args != null && args.length > 0) {
            // Without arguments the format string is used as-is, so a literal % in it is not read
            // as a specifier.
            result = String.format(Locale.US, format, args);
        }

        return this.prefix.concat(result);
    }

    public boolean isLoggable(int level) {
        // True for priorities at or above the first enabled one found in the constructor.
        return this.level <= level;
    }
}
