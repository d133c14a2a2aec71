package app.core;

import android.view.View;

import java.util.List;

/**
 * Shared stateless listener that logs each focus change; the view argument is ignored.
 */
public final class FocusLogger implements View.OnFocusChangeListener {

    public static final FocusLogger INSTANCE = new FocusLogger();

    @Override
    public final void onFocusChange(
            View view,
            boolean hasFocus
    ) {
        Equality.logValue("hasFocus: ", hasFocus);
        List<AppListRepository.AppListSnapshot> snapshots =
                AppListRepository.snapshots;
    }

}
