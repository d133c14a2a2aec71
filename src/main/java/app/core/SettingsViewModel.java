package app.core;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import dralalio.launcher.core.LauncherApplication;

/**
 * What the settings window keeps across configuration changes: its nodes, and the window now
 * showing them (host), which the window sets when created and clears when destroyed.
 */
public final class SettingsViewModel extends AndroidViewModel {
    public final ScreenScope scope;
    public SettingsView host;

    public SettingsViewModel(Application application) {
        super(application);
        this.scope = new ScreenScope(this, LauncherApplication.get(application));
    }

    /**
     * Opens the node named key on top of the page from; a back press there comes back to from.
     * Without a window nothing happens.
     */
    public void open(SettingsPage.Params from, String key) {
        SettingsView host = this.host;
        if (host != null) {
            host.animateRootIn(new SettingsPage.Params(this.scope, this.scope.get(new ScreenKey.Named(null, key)), from));
        }
    }

    /**
     * Goes back to the page params name. Without a window nothing happens.
     */
    public void dismiss(SettingsPage.Params params) {
        SettingsView host = this.host;
        if (host != null) {
            host.animateRootIn(params);
        }
    }
}
