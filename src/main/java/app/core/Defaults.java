package app.core;

public final class Defaults {
    /**
     * Created once at class load and shared by every user.
     */
    public static final Option DEFAULT = new Option(2);

    /**
     * One option value, kept as its flags.
     */
    public static final class Option {
        public final int flags;

        public Option(int flags) {
            this.flags = flags;
        }
    }
}
