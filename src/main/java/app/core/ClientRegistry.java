package app.core;

/**
 * Typed feature flags read from the remote configuration.
 */
public final class ClientRegistry {
    public final AnalyticsService config;

    public ClientRegistry(AnalyticsService config) {
        this.config = config;
    }

    public Boolean getBoolean(String key) {
        return config.getBoolean(key);
    }

    public Long getLong(String key) {
        return config.getLong(key);
    }
}
