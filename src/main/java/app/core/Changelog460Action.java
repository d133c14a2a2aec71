package app.core;

import dralalio.launcher.R;

/**
 * Builds the changelog card of version 460; its button marks the version as seen.
 */
public final class Changelog460Action extends ChangelogAction {
    public Changelog460Action(LauncherUpdateChecker checker) {
        super(checker, R.string.changelog_460);
    }
}
