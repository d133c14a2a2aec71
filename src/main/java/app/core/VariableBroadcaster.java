package app.core;

import android.content.Context;

/**
 * Sends home screen state to Kustom widgets as a Kustom variable broadcast, when the user turned
 * it on.
 */
public final class VariableBroadcaster {
    public final Context context;
    public final String action = "org.kustom.action.SEND_VAR";
    public final Settings settings = new Settings();

    public VariableBroadcaster(Context context) {
        this.context = context;
    }

    public static final class Settings {
        public boolean enabled;
    }
}
