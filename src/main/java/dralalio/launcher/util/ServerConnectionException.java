package dralalio.launcher.util;

import java.io.IOException;

/**
 * Thrown when the backend cannot be reached or does not accept a request.
 */
public final class ServerConnectionException extends IOException {
    public ServerConnectionException(String message) {
        super(message);
    }

    public ServerConnectionException(String message, Throwable cause) {
        super(message, cause);
    }
}
