package app.core;

/**
 * Models a key-value store.
 */
public interface KeyValueStore {
    /**
     * @param key the key
     * @return a true value iff this store contains a mapping by the key.
     */
    boolean contains(String key);

    /**
     * @param key the key
     * @return the value by the key
     */
    StoredValue get(String key);

    /**
     * Maps the specified key to the specified value.
     *
     * @param key the key
     * @param value the value
     */
    void save(String key, StoredValue value);
}
