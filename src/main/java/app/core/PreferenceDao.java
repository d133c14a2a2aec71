/*
 * Stores preference rows and reads a key's value back as a Long.
 */
package app.core;

import androidx.work.impl.model.Preference;

public interface PreferenceDao {
    void insert(Preference value);

    Long getLongValue(String key);
}
