package dralalio.launcher.util;

/**
 * Thrown when Google Play Billing answers a request with an error code.
 */
public final class BRException extends Exception {
    public final int code;

    public BRException(int code, String message) {
        super("Billing code " + code + ": " + message);
        this.code = code;
    }
}
