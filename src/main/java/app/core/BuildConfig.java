package app.core;

import android.os.Build;

public final class BuildConfig {
    public static final boolean DEBUG = AppConfig.DEBUG;
    /** AppWidgetManager.getInstalledProvidersForPackage exists from API 26. */
    public static final boolean SUPPORTS_PACKAGE_QUERY = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    /** AppWidgetProviderInfo.widgetFeatures exists from API 28. */
    public static final boolean SUPPORTS_WIDGET_FEATURES = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;

    private BuildConfig() {
    }
}
