package app.core;

/**
 * A billing response code with its message, as shown by GeocoderUtilsKt.formatBillingCode.
 */
public final class BillingCode {
    public final int code;
    public final String message;

    public BillingCode(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
