package dralalio.launcher.model;

import android.os.Handler;
import android.os.Looper;

import app.core.TickListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Ticks its listeners while the home screen is in front: once when it comes to the front, then
 * every minute, and tells them once when it leaves.
 */
public final class HomeActivityLifecycleCallbacks {
    public static final long TICK_INTERVAL = 60_000L;

    public final List<TickListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long now = System.currentTimeMillis();
            for (TickListener listener : listeners) {
                listener.onTick(now);
            }
            handler.postDelayed(this, TICK_INTERVAL);
        }
    };

    public void onHomeResumed() {
        if (running) {
            return;
        }
        running = true;
        handler.post(tick);
    }

    public void onHomeStopped() {
        if (!running) {
            return;
        }
        running = false;
        handler.removeCallbacks(tick);
        for (TickListener listener : listeners) {
            listener.onStop();
        }
    }

    public boolean isRunning() {
        return running;
    }
}
