/*
 * show() reads the boolean stored under key and opens a dialog with that title and a switch
 * starting in that state. Each flip goes to toggle. When no toggle was passed, the prompt handles
 * its own flips through invoke, which stores the new state under the same key.
 */
package app.core;

import android.content.SharedPreferences;

import dralalio.launcher.dialog.DialogManager;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

/**
 * The dialog behind a feature's onboarding card: it turns the feature on or off. Without a toggle
 * of its own, the switch only writes the feature's preference.
 */
public final class FeaturePrompt extends Lambda<Unit> implements Function2<SimpleDialogSheet, Boolean, Unit> {
    public final ScrollbarHost host;
    public final int title;
    public final String key;
    public final Function2<? super SimpleDialogSheet, ? super Boolean, Unit> toggle;

    public FeaturePrompt(ScrollbarHost host, int title, String key, Function2<? super SimpleDialogSheet, ? super Boolean, Unit> toggle) {
        // The arity of 2 matches the two arguments of Function2.invoke.
        super(2);
        this.host = host;
        this.title = title;
        this.key = key;
        // A null toggle makes the prompt its own handler.
        this.toggle = toggle != null ? toggle : this;
    }

    public final void show() {
        // The state is read once, when the dialog opens; a missing key counts as off.
        final boolean enabled = host.preferences.getBoolean(key, false);
        DialogManager.show(host.dialogManager, true, false, new Function1<ConfirmableAction.Builder, Unit>() {
            @Override
            public Unit invoke(ConfirmableAction.Builder builder) {
                builder.setTitle(title);
                builder.setToggleAction(enabled, null, toggle);
                return Unit.INSTANCE;
            }
        }, 0);
    }

    @Override
    public Unit invoke(SimpleDialogSheet sheet, Boolean checked) {
        SharedPreferences preferences = host.preferences;
        // The switch's new state is stored under the key that show() read, so the next show()
        // starts from it.
        PrefsWriter.putBoolean(preferences, key, checked);
        return Unit.INSTANCE;
    }
}
