/*
 * Tracks which BatchEvent types are currently active and tells a listener when one starts or
 * stops. updateSubscription adds or removes an entry to match value.isActive(key). Each tick
 * re-checks every stored entry against its own container, so an entry drops out once it stops
 * being active. The tracker registers itself with the lifecycle callbacks when it is constructed.
 */
package app.core;

import dralalio.launcher.model.HomeActivityLifecycleCallbacks;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class SubscriptionTracker implements TickListener {
    public final List<Subscription> entries = new ArrayList<>();
    public Listener listener;

    public SubscriptionTracker(HomeActivityLifecycleCallbacks lifecycle) {
        // The contains check keeps the tracker from being registered twice.
        if (!lifecycle.listeners.contains(this)) {
            lifecycle.listeners.add(this);
        }
    }

    public final void updateSubscription(BatchEvent key, NotificationGroupListener value) {
        boolean wanted = value.isActive(key);
        if (!wanted && this.entries.isEmpty()) {
            return;
        }
        Iterator<Subscription> iterator = this.entries.iterator();
        int index = 0;
        while (true) {
            if (iterator.hasNext()) {
                Subscription element = iterator.next();
                // Types are matched by reference, and only the first match is found.
                if (element.type == key) {
                    break;
                }
                index = index + 1;
            } else {
                index = -1;
                break;
            }
        }

        // Acts only when presence and activity disagree: an inactive key found at index 0 is
        // removed there, and an active key that is absent is appended.
        if (wanted == (index != -1)) {
            return;
        }

        final Subscription entry = new Subscription(key, value);
        if (wanted) {
            this.entries.add(entry);
            Listener listener = this.listener;
            if (listener != null) {
                listener.onSubscribed(entry);
            }
        } else {
            this.entries.remove(index);
            Listener listener = this.listener;
            if (listener != null) {
                listener.onUnsubscribed(entry);
            }
        }
    }

    @Override
    public void onTick(long milliseconds) {
        if (this.entries.isEmpty()) {
            return;
        }

        // Iterates over a copy because updateSubscription can remove from entries during the loop.
        for (Subscription entry : new ArrayList<>(this.entries)) {
            updateSubscription(entry.type, entry.container);
        }
    }

    @Override
    public void onStop() {
    }

    public interface Listener {
        void onSubscribed(Subscription subscription);
        void onUnsubscribed(Subscription subscription);
    }
}
