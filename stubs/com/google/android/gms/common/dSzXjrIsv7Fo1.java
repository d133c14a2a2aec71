package com.google.android.gms.common;

/**
 * Stand-in for a play-services-basement internal class (kept under the obfuscated name the app
 * uses), the base of app.core.CallableTask: a result with a flag, a message and a cause, whose
 * message vHQAmQq3ZlTLCjBtC75PTtmAlvF68 returns; subclasses may compute the message instead.
 */
public class dSzXjrIsv7Fo1 {
    public final boolean result;
    public final String message;
    public final Throwable cause;

    public dSzXjrIsv7Fo1(boolean result, String message, Throwable cause) {
        this.result = result;
        this.message = message;
        this.cause = cause;
    }

    public String vHQAmQq3ZlTLCjBtC75PTtmAlvF68() {
        return message;
    }
}
