package dralalio.launcher.util;

/**
 * Thrown when a purchase token's issuer or signature is invalid.
 */
public final class SIException extends Exception {
    public SIException(String message, Throwable cause) {
        super(message, cause);
    }

    // Default-argument variant: bit 2 of mask leaves the cause out.
    public SIException(String message, Throwable cause, int mask) {
        this(message, (mask & 2) != 0 ? null : cause);
    }
}
