/*
 * Declares per-type operations that compare, hash, size, clear, copy and serialize values of T,
 * and that create empty instances.
 */
package app.core;

public interface ElementAdapter<T> {
    boolean equalsEntries(T a, T b);
    void writeEntries(T value, EntryWriter writer);
    void copyInto(T a, T b);
    boolean isEmpty(T value);
    void clear(T value);
    int hashOf(T value);
    int sizeOf(T value);
    void writeTo(T value, byte[] data, int offset, int limit, BufferState state);
    T newInstance();
}
