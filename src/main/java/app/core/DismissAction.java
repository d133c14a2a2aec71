package app.core;

/**
 * Takes the presenter's dialog off the dialog manager.
 */
public final class DismissAction implements Runnable {
    public final DialogPresenter<?> presenter;

    public DismissAction(DialogPresenter<?> presenter) {
        this.presenter = presenter;
    }

    @Override
    public void run() {
        presenter.dismissDialog();
    }
}
