package app.core;

import dralalio.launcher.R;

/**
 * Builds the changelog card of version 470; its button marks the version as seen.
 */
public final class Changelog470Action extends ChangelogAction {
    public Changelog470Action(LauncherUpdateChecker checker) {
        super(checker, R.string.changelog_470);
    }
}
