package app.core;

import android.view.View;

import dralalio.launcher.R;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

/**
 * Builds the changelog card of one version from its text; its button marks the version as seen.
 */
public class ChangelogAction extends Lambda<ActionCard>
        implements Function2<LauncherUpdateChecker.VersionedChangelogItem, ActionCard.CardActionHandler, ActionCard> {
    public final LauncherUpdateChecker checker;
    public final int textRes;

    public ChangelogAction(LauncherUpdateChecker checker, int textRes) {
        super(2);
        this.checker = checker;
        this.textRes = textRes;
    }

    @Override
    public ActionCard invoke(LauncherUpdateChecker.VersionedChangelogItem item, ActionCard.CardActionHandler handler) {
        return new ActionCard(handler, textRes, null, 0, null, R.drawable.ic_light_bulb_24dp, null, null,
                new Function2<ActionCard, View, Unit>() {
                    @Override
                    public Unit invoke(ActionCard card, View view) {
                        // After the card's own click has run, so the next version's card that
                        // markShown offers is not withdrawn with this one.
                        view.post(() -> item.markShown(false));
                        return Unit.INSTANCE;
                    }
                }, 220);
    }
}
