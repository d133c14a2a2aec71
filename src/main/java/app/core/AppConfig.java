package app.core;

import android.content.Context;
import android.os.Build;

import androidx.room.Room;

import dralalio.launcher.savesystem.Database;

/**
 * What this build and platform enable, and the app's database, opened once at startup.
 */
public final class AppConfig {
    public static final boolean DEBUG = false;

    // Before Android N notifications carried their messages and extensions in the older forms
    public static final boolean IS_LEGACY = Build.VERSION.SDK_INT < Build.VERSION_CODES.N;

    public static final boolean ENABLE_ACTIONS = true;
    public static final boolean ENABLE_AVATARS = true;
    public static final boolean ENABLE_ICONS = true;

    // Configuration.getLocales() exists from Android N on
    public static final boolean USE_LOCALE_LIST = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;

    // The system-wide dark theme exists from Android Q on
    public static final boolean systemThemeSupported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;

    // From Android P on the night mode can follow the system setting
    public static final boolean fixedTheme = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;

    public static final String DATABASE_NAME = "launcher.db";

    public final Context context;
    public final Database database;

    public AppConfig(Context context) {
        this.context = context;
        this.database = Room.databaseBuilder(context, Database.class, DATABASE_NAME).build();
    }
}
