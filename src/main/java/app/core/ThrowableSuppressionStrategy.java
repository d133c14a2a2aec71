/*
 * Records suppressed exceptions in a map from weakly held primary exceptions to lists of their
 * suppressed ones, and each add first purges entries whose keys were collected.
 */
package app.core;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.util.List;
import java.util.Vector;

public final class ThrowableSuppressionStrategy extends SuppressionStrategy {
    public final SuppressedExceptionMap suppressions = new SuppressedExceptionMap(0);

    public ThrowableSuppressionStrategy() {
        super(1);
    }

    @Override
    public final void addSuppressed(Throwable exception, Throwable suppressed) {
        if (suppressed == exception) {
            throw new IllegalArgumentException("Self suppression is not allowed.", suppressed);
        }
        SuppressedExceptionMap exceptionMap = this.suppressions;
        ReferenceQueue referenceQueue = exceptionMap.referenceQueue;
        // Drop entries whose exceptions have been garbage collected.
        while (true) {
            Reference reference = referenceQueue.poll();
            if (reference == null) {
                break;
            }
            exceptionMap.map.remove(reference);
            referenceQueue = exceptionMap.referenceQueue;
        }
        // This key has no queue because it is only used for lookup. The key actually stored is
        // registered with the queue, so its entry is purged once the exception is collected.
        WeakThrowableKey lookupKey = new WeakThrowableKey(exception, null);
        List list = (List) exceptionMap.map.get(lookupKey);
        if (list == null) {
            Vector vector = new Vector(2);
            // putIfAbsent settles a race between threads: if another list was stored first, that
            // list is used and this Vector is dropped.
            List existing = (List) exceptionMap.map.putIfAbsent(new WeakThrowableKey(exception, exceptionMap.referenceQueue), vector);
            list = existing == null ? vector : existing;
        }
        list.add(suppressed);
    }
}
