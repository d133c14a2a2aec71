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

    // The HTTP status of a backend answer that was refused (HttpException); 0 when none came back.
    private int statusCode;

    public ServerConnectionException(String message, int statusCode) {
        super(message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    // The backend could not be reached at all (no address, no answer), as against an answer it refused.
    public boolean isConnectionError() {
        return getCause() instanceof IOException;
    }

    public void reportError() {
        app.core.ErrorLogger.report(this);
    }
}
