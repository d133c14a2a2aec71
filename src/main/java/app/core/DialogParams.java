package app.core;

/**
 * A dialog that makes its own presenter (createDialog) and is told when it is cancelled: taken
 * off the screen by a back press, a tap beside it or its own close.
 */
public abstract class DialogParams extends DialogModel {

    public abstract DialogPresenter createDialog(HostScope hostScope);

    public abstract void onCancel();

    @Override
    public DialogPresenter<? extends DialogModel> createController(HostScope host) {
        return createDialog(host);
    }

    @Override
    public void hide() {
        onCancel();
    }
}
