package app.core;

import android.os.IBinder;

/**
 * Turns a service binder into the interface that calls it.
 */
public interface BinderInterface {
    Object asInterface(IBinder binder);
}
