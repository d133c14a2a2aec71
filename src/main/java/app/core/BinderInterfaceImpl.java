package app.core;

import android.os.IBinder;

/**
 * {@link BinderInterface} implementation that obtains the interface from a binder.
 */
public final class BinderInterfaceImpl implements BinderInterface {

    /** Shared instance. */
    public static final BinderInterface INSTANCE = new BinderInterfaceImpl();

    @Override
    public final Object asInterface(IBinder binder) {
        // Holds no state, so the single shared instance can serve every caller.
        return com.google.android.play.core.review.internal.zze.zzb(binder);
    }
}
