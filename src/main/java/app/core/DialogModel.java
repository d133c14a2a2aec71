package app.core;

/**
 * A dialog that DialogManager shows, one at a time, on the screen its scope names; the screen
 * turns it into a presenter with createController.
 */
public abstract class DialogModel {

    /** The screen the dialog belongs to; null until it is first shown or bound. */
    public DialogOrigin scope;

    public abstract DialogPresenter<? extends DialogModel> createController(HostScope host);

    /**
     * Whether a forced dismiss (a back press, a dismiss(true)) may close the dialog.
     */
    public boolean isDismissable() {
        return true;
    }

    /**
     * Called when the dialog stops being the current one; its presenter is disposed by the
     * screen that watches the manager.
     */
    public void hide() {
    }
}
