package app.core;

/**
 * Runs once the profiles dialog has faded out: its views leave the screen.
 */
public final class ActionWrapper implements Runnable {
    public final ProfileDialog dialog;

    public ActionWrapper(ProfileDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        dialog.removeViews();
    }
}
