package app.core;

/**
 * Binds a dialog to the screen that is to show it.
 */
public interface DialogBinder {
    void bindDialog(HostScope host, DialogModel dialog);
}
