package app.core;

/**
 * Creates the sheet's shortcut for the app list: pinned and stored for "pin and add to app list",
 * only created for the other app list rows (ShortcutPinCoroutine).
 */
public final class ShortcutAppListTask implements Runnable {
    public final DetailsAdapter adapter;
    public final DetailsAdapter.Option option;

    public ShortcutAppListTask(DetailsAdapter adapter, DetailsAdapter.Option option) {
        this.adapter = adapter;
        this.option = option;
    }

    @Override
    public void run() {
        CoroutineLauncher.launch(adapter.host, null, null, new ShortcutPinCoroutine(option, adapter, null), 3, null);
    }
}
