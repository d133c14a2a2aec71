package app.core;

public final class Defaults {
    /**
     * Created once at class load and shared by every user.
     */
    public static final Option DEFAULT = new Option(2);
}
