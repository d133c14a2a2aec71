package app.core;

/**
 * A stored app entry as the model shows it.
 */
public class InfoItem {
    public final ServiceRegistrar host;
    public final ShortcutRecord record;

    public InfoItem(ServiceRegistrar host, ShortcutRecord record) {
        this.host = host;
        this.record = record;
    }
}
