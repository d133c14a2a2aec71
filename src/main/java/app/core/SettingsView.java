package app.core;

import android.view.ViewGroup;

/**
 * The settings window as its pages and view model see it: the view the pages go into, the view
 * model that outlives the window, and the move to another page.
 */
public interface SettingsView {
    SettingsViewModel getViewModel();

    /**
     * Lets the current page go and shows the page params name in its place.
     */
    void animateRootIn(SettingsPage.Params params);

    /**
     * The view the pages add their own views to.
     */
    ViewGroup getRootView();

    /**
     * The settings window itself.
     */
    BaseLauncherActivity getActivity();
}
