package app.core;

import dralalio.launcher.savesystem.Database;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Opens the database on its own thread as soon as the app starts, so that creating or migrating
 * it is done before the first screen asks for data.
 */
public final class StartupTask {
    public final ScrollbarHost app;
    private final CountDownLatch done = new CountDownLatch(1);
    public volatile Throwable failure;

    public StartupTask(ScrollbarHost app) {
        this.app = app;
    }

    public void start() {
        final Database database = app.database;
        database.getQueryExecutor().execute(() -> {
            try {
                database.getOpenHelper().getWritableDatabase();
            } catch (RuntimeException e) {
                failure = e;
                ErrorLogger.log(e, null);
            } finally {
                done.countDown();
            }
        });
    }

    public boolean isDone() {
        return done.getCount() == 0;
    }

    /**
     * Waits at most the given time for the database to be open; true if it is.
     */
    public boolean await(long timeoutMillis) throws InterruptedException {
        return done.await(timeoutMillis, TimeUnit.MILLISECONDS);
    }
}
