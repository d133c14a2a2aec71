package app.core;

/**
 * A source of prompt cards: SubscriptionTracker keeps a card of each type while its source
 * reports it active, and the source builds the card when the home screen shows it.
 */
public interface NotificationGroupListener {
    boolean isActive(BatchEvent type);

    ActionCard buildCard(BatchEvent type, ActionCard.CardActionHandler handler);
}
