package app.core;

import java.io.OutputStream;

/**
 * Writes some content to a stream that the caller opened and closes.
 */
public interface StreamCallback {
    void writeTo(OutputStream out);
}
