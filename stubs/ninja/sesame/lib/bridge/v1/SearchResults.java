package ninja.sesame.lib.bridge.v1;

import java.util.List;

/**
 * Stand-in for the Sesame search bridge's result set (third-party SDK, not on any registry), read
 * by app.core.SearchResultsBuilder: shortcut matches, quick-search matches and suggestions, each
 * a list or null.
 */
public class SearchResults {
    public List<SesameShortcut> shortcutResults;
    public List<SesameShortcut> quickSearchResults;
    public List<SesameShortcut> suggestions;
}
