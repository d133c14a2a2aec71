package dralalio.launcher.util;

/**
 * Thrown when a purchase cannot be verified; carries where the purchase was started from, so a
 * report of the failure can say it.
 */
public final class PVException extends Exception {
    public final Prefs prefs;

    public PVException(String message, String entryPoint) {
        super(message);
        this.prefs = new Prefs(entryPoint);
    }

    /**
     * What the purchase was started with.
     */
    public static final class Prefs {
        private final String entryPoint;

        public Prefs(String entryPoint) {
            this.entryPoint = entryPoint;
        }

        public String getEntryPoint() {
            return entryPoint;
        }
    }
}
