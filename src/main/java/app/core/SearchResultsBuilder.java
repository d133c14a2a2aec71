/*
 * Coroutine body that assembles the item list for one search query. invokeSuspend normalizes the
 * query and matches and sorts installed apps and hidden shortcuts. It may ask SesameFrontend for
 * results, then appends items after the header in a fixed order, and an item other than a hidden
 * shortcut gets the hotkey highlight only when it lands directly after the header. The scope is
 * checked for cancellation after local matching and after the remote search, and an empty list is
 * returned if it is no longer active. create and invoke each build a new instance with the same
 * context, query and cached results before running.
 */
package app.core;

import java.util.ArrayList;
import java.util.List;

import dralalio.launcher.search.SearchItem;
import ninja.sesame.lib.bridge.v1.SearchResults;
import ninja.sesame.lib.bridge.v1.SesameFrontend;
import ninja.sesame.lib.bridge.v1.SesameShortcut;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.collections.CollectionsKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlin.ResultKt;

/**
 * Builds the result list for a search query: matching apps, hidden app shortcuts,
 * Sesame shortcut results, the top quick search result and cached suggestions.
 */
public final class SearchResultsBuilder extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Holds the CoroutineScope given to create or invoke; invokeSuspend casts it back to check
     * cancellation.
     */
    public Object scope;
    public final SearchContext searchContext;
    public final SearchResults cachedResults;
    public final String query;

    public SearchResultsBuilder(
            final SearchContext searchContext,
            final String query,
            final SearchResults cachedResults,
            final Continuation<? super SearchResultsBuilder> continuation) {
        // Arity 2 matches the Function2 shape of scope plus continuation.
        super(2, (Continuation) continuation);

        this.searchContext = searchContext;
        this.query = query;
        this.cachedResults = cachedResults;
    }

    @Override
    public final Continuation<Unit> create(
            final Object value,
            final Continuation<?> continuation) {
        // Each run gets a fresh instance carrying the same context, query and cached results, so
        // the per-run scope is never shared between runs.
        SearchResultsBuilder builder = new SearchResultsBuilder(this.searchContext, this.query, this.cachedResults,
                (Continuation) continuation);
        builder.scope = value;
        return (Continuation<Unit>) (Continuation) builder;
    }

    @Override
    public Object invoke(
            final Object scopeArgument,
            final Object continuationArgument) {
        CoroutineScope scope = (CoroutineScope) scopeArgument;
        Continuation continuation = (Continuation) continuationArgument;
        SearchResultsBuilder builder = new SearchResultsBuilder(this.searchContext, this.query, this.cachedResults,
                continuation);
        builder.scope = scope;
        // The new instance runs directly with Unit as its result, so throwOnFailure below does not
        // throw on this path.
        return builder.invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(
            final Object result) {
        HighlightType openHotkey = HighlightType.SE_HI_OPEN_HOTKEY;
        HighlightType noHighlight = HighlightType.SE_HI_NONE;
        ResultKt.throwOnFailure(result);
        CoroutineScope scope = (CoroutineScope) this.scope;
        // singleChar is judged on the normalized query, while the remote search and the
        // two-character listener check below use the raw query.
        String normalizedQuery = LabelFormatter.normalizeQuery(this.searchContext.context, this.query, false, 2);
        boolean singleChar = normalizedQuery.length() == 1;

        // Each app for which buildMatch returns non-null is kept; sort uses SearchMatch's natural
        // ordering, so its compareTo sets the order of app items.
        Iterable apps = this.searchContext.appRepository.apps.getAll();
        ArrayList<SearchContext.SearchMatch> appMatches = new ArrayList<>();
        for (AppEntry app : (Iterable<AppEntry>) apps) {
            SearchContext.SearchMatch match = SearchContext.buildMatch(this.searchContext, app, normalizedQuery, singleChar);
            if (match != null) {
                appMatches.add(match);
            }
        }
        CollectionsKt.sort(appMatches);

        // Hidden shortcuts are matched the same way but kept apart so they can be appended after
        // apps with the hidden highlight.
        Iterable shortcuts = this.searchContext.appRepository.apps.getAllShortcuts();
        ArrayList<SearchContext.SearchMatch> shortcutMatches = new ArrayList<>();
        for (AppEntry app : (Iterable<AppEntry>) shortcuts) {
            SearchContext.SearchMatch match = SearchContext.buildMatch(this.searchContext, app, normalizedQuery, singleChar);
            if (match != null) {
                shortcutMatches.add(match);
            }
        }
        CollectionsKt.sort(shortcutMatches);

        // Checked here and again after the remote search, so a query whose scope is no longer
        // active returns an empty list instead of stale items.
        if (!CoroutineScopeKt.isActive(scope)) {
            return new ArrayList<>(0);
        }

        SearchResults searchResults;
        // The remote search runs only when the normalized query is not one character and quick
        // search is enabled; the listener is passed only when the raw query has at least two
        // characters.
        if (!singleChar) {
            SearchContext searchListener = this.query.length() >= 2 ? this.searchContext : null;
            QuickSearchSettings quickSearchSettings = this.searchContext.host.quickSearchSettings;
            if (quickSearchSettings.isEnabled()) {
                searchResults = SesameFrontend.search(this.query, 0, 8, true, searchListener, 4);
            } else {
                searchResults = null;
            }
        } else {
            searchResults = null;
        }

        if (!CoroutineScopeKt.isActive(scope)) {
            return new ArrayList<>(0);
        }

        ArrayList<Object> items = new ArrayList<>();
        // The header is always first, so headerCount is 1 and each highlight check compares the
        // list size against it.
        items.add(this.searchContext.header);
        // The first item added after the header gets the hotkey highlight.
        int headerCount = items.size();

        for (SearchContext.SearchMatch match : appMatches) {
            // Example: apps A and B give A the hotkey, because only the header is in the list, and
            // B none.
            HighlightType highlight = items.size() == headerCount ? openHotkey : noHighlight;
            items.add(new SearchItem(this.searchContext.host, match.item, highlight));
        }

        for (SearchContext.SearchMatch match : shortcutMatches) {
            // Hidden shortcuts always use SE_HI_HIDDEN; when there are no app matches one of them
            // takes the first slot, and then no later item gets the hotkey.
            items.add(new SearchItem(this.searchContext.host, match.item, HighlightType.SE_HI_HIDDEN));
        }

        if (searchResults != null) {
            Iterable shortcutResults = searchResults.shortcutResults;
            if (shortcutResults != null) {
                for (SesameShortcut shortcut : (Iterable<SesameShortcut>) shortcutResults) {
                    // A shortcut that resolve returns null for is dropped and does not take the
                    // hotkey slot.
                    ResolvedShortcut resolved = this.searchContext.host.quickSearchSettings.resolve(shortcut);
                    if (resolved != null) {
                        HighlightType highlight = items.size() == headerCount ? openHotkey : noHighlight;
                        items.add(new SearchItem(this.searchContext.host, resolved, highlight));
                    }
                }
            }
        }

        List<SesameShortcut> quickSearchResults;
        SesameShortcut topQuickSearch;
        // A single quick search result is taken from the list; a null searchResults or a null list
        // skips this step.
        if (searchResults != null && (quickSearchResults = searchResults.quickSearchResults) != null) {
            topQuickSearch = ListUtils.firstOrNull(quickSearchResults);
        } else {
            topQuickSearch = null;
        }
        if (topQuickSearch != null) {
            ResolvedShortcut resolved = this.searchContext.host.quickSearchSettings.resolve(topQuickSearch);
            if (resolved != null) {
                HighlightType highlight = items.size() == headerCount ? openHotkey : noHighlight;
                // The top quick search result becomes a SearchShortcutItem, which also receives
                // the SearchContext, unlike the plain SearchItem entries.
                items.add(new SearchShortcutItem(this.searchContext, this.searchContext.host, resolved, highlight));
            }
        }

        // Suggestions come from the cachedResults passed in, not from this run's searchResults, so
        // they appear even when the remote search was skipped.
        if (this.cachedResults != null) {
            Iterable suggestions = this.cachedResults.suggestions;
            if (suggestions != null) {
                for (SesameShortcut suggestion : (Iterable<SesameShortcut>) suggestions) {
                    ResolvedShortcut resolved = this.searchContext.host.quickSearchSettings.resolve(suggestion);
                    SearchItem item;
                    if (resolved == null) {
                        item = null;
                    } else {
                        HighlightType highlight = items.size() == headerCount ? openHotkey : noHighlight;
                        item = new SearchItem(this.searchContext.host, resolved, highlight);
                    }
                    if (item != null) {
                        items.add(item);
                    }
                }
            }
        }

        if (!singleChar) {
            // The more-apps item closes the list for every query except those whose normalized
            // form is one character.
            items.add(new SearchMoreAppsItem(this.searchContext.host, this.searchContext));
        }
        // Example: query "ab" with apps X and Y, no hidden shortcuts, no remote results and no
        // cached suggestions gives the header, X with hotkey, Y with none, then the more-apps
        // item.
        return items;
    }
}
