/*
 * Holds only the logger-to-tag table, whereas OkHttp's AndroidLog also attaches its Android log
 * handler to these loggers.
 */
package okhttp3.internal.platform.android;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.internal.concurrent.TaskRunner;
import okhttp3.internal.http2.Http2;

/**
 * Stand-in for OkHttp's AndroidLog under the name app.core.AndroidLogHandler uses: loggerTags is
 * AndroidLog's private logger-name-to-tag table (knownLoggers), with the same entries.
 */
public final class AndroidLogConfig {
    public static final Map<String, String> loggerTags;

    static {
        Map<String, String> tags = new LinkedHashMap<>();
        Package okhttpPackage = OkHttpClient.class.getPackage();
        if (okhttpPackage != null) {
            tags.put(okhttpPackage.getName(), "OkHttp");
        }
        tags.put(OkHttpClient.class.getName(), "okhttp.OkHttpClient");
        tags.put(Http2.class.getName(), "okhttp.Http2");
        tags.put(TaskRunner.class.getName(), "okhttp.TaskRunner");
        tags.put("okhttp3.mockwebserver.MockWebServer", "okhttp.MockWebServer");
        loggerTags = Collections.unmodifiableMap(tags);
    }

    private AndroidLogConfig() {
    }
}
