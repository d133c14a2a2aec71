package app.core;

/**
 * What a "search more apps" row (SearchMoreAppsItem) looks up in the Play Store: packageName is
 * the text put after "market://search?q=".
 */
public class AppInfo {
    public final String packageName;

    public AppInfo(String packageName) {
        this.packageName = packageName;
    }
}
