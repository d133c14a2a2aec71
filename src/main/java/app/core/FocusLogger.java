/*
 * Stateless focus-change listener shared through INSTANCE; on each focus change it builds a
 * "hasFocus: " string from the flag and reads AppListRepository.snapshots.
 */
package app.core;

import android.view.View;

import java.util.List;
import kotlin.jvm.internal.Intrinsics;

public final class FocusLogger implements View.OnFocusChangeListener {

    public static final FocusLogger INSTANCE = new FocusLogger();

    @Override
    public final void onFocusChange(
            View view,
            boolean hasFocus
    ) {
        Intrinsics.stringPlus("hasFocus: ", hasFocus);
        List<AppListRepository.AppListSnapshot> snapshots =
                AppListRepository.snapshots;
    }

}
