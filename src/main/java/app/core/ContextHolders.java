package app.core;

import android.content.Context;

public final class ContextHolders {
    private static AppContextHolder holder;

    private ContextHolders() {
    }

    /** The one shared holder, built on the application context (or the given one if it has none). */
    public static synchronized AppContextHolder get(Context context) {
        if (holder == null) {
            Context appContext = context.getApplicationContext();
            holder = new AppContextHolder(appContext != null ? appContext : context);
        }
        return holder;
    }
}
