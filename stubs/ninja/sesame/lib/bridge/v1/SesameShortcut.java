package ninja.sesame.lib.bridge.v1;

/**
 * Stand-in for the Sesame search bridge's shortcut record (third-party SDK, not on any registry),
 * read by app.core.RecentShortcutsLoader and app.core.SearchResultsBuilder: the flattened
 * component name of the app the shortcut opens, or null, and the app shortcut's id, or null.
 */
public class SesameShortcut {
    public String componentName;
    public String id;
}
