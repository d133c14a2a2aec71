package app.core;

import java.util.Objects;

/**
 * One saved profile as the profile store keeps it: its id and key, its kind, when it was created
 * and when it was last used (milliseconds).
 */
public final class ProfileData {
    public final long id;
    public final String key;
    public final int type;
    public final long createdAt;
    public final long lastUsedAt;

    public ProfileData(long id, String key, int type, long createdAt, long lastUsedAt) {
        this.id = id;
        this.key = key;
        this.type = type;
        this.createdAt = createdAt;
        this.lastUsedAt = lastUsedAt;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof ProfileData)) {
            return false;
        }
        ProfileData that = (ProfileData) other;
        return id == that.id && type == that.type && createdAt == that.createdAt && lastUsedAt == that.lastUsedAt
                && Objects.equals(key, that.key);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, key, type, createdAt, lastUsedAt);
    }
}
