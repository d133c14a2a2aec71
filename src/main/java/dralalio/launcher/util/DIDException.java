package dralalio.launcher.util;

/**
 * Thrown when a purchase token was issued for another device.
 */
public final class DIDException extends Exception {
    public DIDException() {
        super("Device id does not match.");
    }
}
