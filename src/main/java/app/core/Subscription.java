package app.core;

/**
 * One prompt card wanted on the home screen: its type and the source that builds it. The
 * SubscriptionTracker keeps these, and a card's handler holds the one it was built for.
 */
public final class Subscription {
    public final BatchEvent type;
    public final NotificationGroupListener container;

    public Subscription(BatchEvent type, NotificationGroupListener container) {
        this.type = type;
        this.container = container;
    }
}
