package app.core;

import dralalio.launcher.R;

/**
 * Builds the changelog card of version 450; its button marks the version as seen.
 */
public final class Changelog450Action extends ChangelogAction {
    public Changelog450Action(LauncherUpdateChecker checker) {
        super(checker, R.string.changelog_450);
    }
}
