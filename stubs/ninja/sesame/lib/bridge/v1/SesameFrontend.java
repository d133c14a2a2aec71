package ninja.sesame.lib.bridge.v1;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Sesame search bridge's entry point (third-party SDK, not on any registry),
 * called by app.core.SearchResultsBuilder, app.core.RecentShortcutsLoader and
 * app.core.SearchIntegration. There is no Sesame app on this machine, so it behaves as the bridge
 * does when Sesame is not installed: searches come back empty, there are no recent apps or
 * shortcuts, and an integration request has nothing to connect to and ends at once.
 */
public final class SesameFrontend {
    private SesameFrontend() {
    }

    /** Searches Sesame for [query]; with Sesame not installed, an empty result set. */
    public static SearchResults search(String query, int offset, int limit, boolean includeShortcuts,
            Object listener, int quickSearchLimit) {
        SearchResults results = new SearchResults();
        results.shortcutResults = new ArrayList<>(0);
        results.quickSearchResults = new ArrayList<>(0);
        results.suggestions = new ArrayList<>(0);
        return results;
    }

    /** Turns the launcher's integration on or off; without Sesame the request ends at once, done. */
    public static void setIntegrationState(boolean enabled, IntegrationOnComplete onComplete) {
        onComplete.onComplete(true);
    }

    /** The most recently used apps, at most [limit]; none without Sesame. */
    public static List<SesameShortcut> getRecentApps(int limit) {
        return new ArrayList<>(0);
    }

    /** The most recently used app shortcuts, at most [limit]; none without Sesame. */
    public static List<SesameShortcut> getRecentAppShortcuts(String packageName, boolean includeApps, int limit) {
        return new ArrayList<>(0);
    }
}
