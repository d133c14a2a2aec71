package app.core;

/**
 * Run when the permission dialog that turned off access to the home data ends: turns access on
 * again and reads the data afresh.
 */
public final class HostListener implements Runnable {
    public final ScrollbarHost host;

    public HostListener(ScrollbarHost host) {
        this.host = host;
    }

    @Override
    public void run() {
        DatabaseHelper helper = host.databaseHelper;
        helper.allowed = true;
        helper.reset();
    }
}
