/*
 * Holds one enabled flag fixed at construction; the second argument leaves it unchanged.
 */
package app.core;

public class FlagHolder {

    public final boolean enabled;

    public FlagHolder(final boolean enabled, final int debugOnly) {
        if (debugOnly != 1) {
            this.enabled = enabled;
            return;
        }
        this.enabled = enabled;
    }

}
