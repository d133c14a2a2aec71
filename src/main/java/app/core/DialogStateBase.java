package app.core;

/**
 * A dialog model whose presenter is made by createActionHandle.
 */
public abstract class DialogStateBase extends DialogModel {

    public abstract DialogPresenter<? extends DialogModel> createActionHandle(HostScope hostScope);

    @Override
    public DialogPresenter<? extends DialogModel> createController(HostScope host) {
        return createActionHandle(host);
    }
}
