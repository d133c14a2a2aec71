package app.core;

import java.util.List;

/**
 * Data access for the CustomIcon table; CustomIconDao is its Room implementation.
 */
public abstract class BaseDao {

    public BaseDao(int unused) {
    }

    public abstract void updateFlags(int itemId, String packageName);

    public abstract void insert(CustomIcon iconSuggestion);

    public abstract void delete(int itemId, int itemType, String pkgName);

    public abstract List<CustomIcon.IconRef> loadIcons();
}
