package app.core;

/**
 * The time one task stamps on the entries it changes. Bit 2 of mask takes the current time
 * instead of time, bit 4 no tag.
 */
public final class ItemFilter {
    public final ServiceRegistrar host;
    public final long time;
    public final Object tag;

    public ItemFilter(ServiceRegistrar host, long time, Object tag, int mask) {
        this.host = host;
        this.time = (mask & 2) != 0 ? System.currentTimeMillis() : time;
        this.tag = (mask & 4) != 0 ? null : tag;
    }
}
