package com.google.android.gms.common;

/**
 * Stand-in for a play-services-basement internal class, the base of app.core.CallableTask: the
 * result of a Google signature check, with a flag, a message and a cause, whose message getMessage
 * returns; subclasses may compute the message instead.
 */
public class SignatureCheckResult {
    public final boolean result;
    public final String message;
    public final Throwable cause;

    public SignatureCheckResult(boolean result, String message, Throwable cause) {
        this.result = result;
        this.message = message;
        this.cause = cause;
    }

    public String getMessage() {
        return message;
    }
}
