/*
 * A ByteSource whose bytes come from the subclass's createBytes and are held only weakly. Once the
 * garbage collector clears them, the next getBytes call builds them again.
 */
package app.core;

import java.lang.ref.WeakReference;

public abstract class WeakCachedBytes extends ByteSource {
    /**
     * Its get() always returns null, so the first getBytes call on each object creates the bytes.
     */
    public static final WeakReference<byte[]> EMPTY_REF = new WeakReference<>(null);
    public WeakReference<byte[]> cachedBytes = EMPTY_REF;

    public abstract byte[] createBytes();

    public WeakCachedBytes(byte[] buffer) {
        super(buffer);
    }

    @Override // app.core.ByteSource
    public final byte[] getBytes() {
        byte[] bytes;
        // The lock makes concurrent callers see one created array instead of each building its
        // own. The local variable holds the array strongly until it is returned.
        synchronized (this) {
            bytes = this.cachedBytes.get();
            if (bytes == null) {
                bytes = createBytes();
                this.cachedBytes = new WeakReference<>(bytes);
            }
        }
        return bytes;
    }
}
