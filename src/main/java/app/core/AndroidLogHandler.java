/*
 * Bridges java.util.logging records to the Android log. publish picks an Android priority and a
 * tag for the record and returns early if that tag and priority are not loggable. Otherwise it
 * appends any stack trace and writes the text in pieces, so that no Log.println call gets a
 * newline or more than 4000 characters. close and flush do nothing, so the one shared instance can
 * be attached to any logger.
 */
package app.core;

import android.util.Log;

import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import kotlin.text.StringsKt;
import okhttp3.internal.platform.android.AndroidLogConfig;

public final class AndroidLogHandler extends Handler {
    public static final AndroidLogHandler instance = new AndroidLogHandler();

    @Override
    public void close() {
    }

    @Override
    public void flush() {
    }

    @Override
    public void publish(LogRecord record) {
        String name = record.getLoggerName();
        // Maps WARNING and above to Log.WARN, INFO to Log.INFO and anything lower to Log.DEBUG.
        int level = record.getLevel().intValue() > Level.INFO.intValue() ? Log.WARN : record.getLevel().intValue() == Level.INFO.intValue() ? Log.INFO : Log.DEBUG;
        String message = record.getMessage();
        Throwable thrown = record.getThrown();
        // A tag configured for this logger name takes precedence over the truncated name.
        String tag = AndroidLogConfig.loggerTags.get(name);
        if (tag == null) {
            // Android log tags are limited to 23 characters
            tag = StringsKt.take(name, 23);
        }
        if (!Log.isLoggable(tag, level)) {
            return;
        }
        if (thrown != null) {
            message = new StringBuilder(message).append("\n").append(Log.getStackTraceString(thrown)).toString();
        }
        String text = message;
        int offset = 0;
        int textLength = text.length();
        // print line by line, splitting lines longer than 4000 characters
        while (offset < textLength) {
            int lineEnd = StringsKt.indexOf(text, '\n', offset, false);
            int newlineIndex = lineEnd == -1 ? textLength : lineEnd;
            // Worked example: a 9000-character line prints characters 0–4000, then 4000–8000, then
            // 8000–9000 before the loop breaks.
            while (true) {
                int chunkEnd = Math.min(newlineIndex, offset + 4000);
                Log.println(level, tag, text.substring(offset, chunkEnd));
                if (chunkEnd < newlineIndex) {
                    offset = chunkEnd;
                } else {
                    // The +1 steps past the newline so it is never printed; at the end of the text
                    // it pushes offset past textLength, which ends the outer loop.
                    offset = chunkEnd + 1;
                    break;
                }
            }
        }
    }
}
