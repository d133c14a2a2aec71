package app.core;

/**
 * Operations applied to values of type T from outside T itself.
 */
public interface ElementAdapter<T> {
    boolean equalsEntries(T a, T b);
    void writeEntries(T a, EntryWriter writer);
    void copyInto(T a, T b);
    boolean isEmpty(T a);
    void clear(T a);
    int hashOf(T a);
    int sizeOf(T a);
    void writeTo(T a, byte[] b, int i, int i2, BufferState v);
    T newInstance();
}
