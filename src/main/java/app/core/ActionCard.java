/*
 * Builds a home-screen card with a title, an optional drawable and action-button text, using a
 * CardActionHandler whose holder supplies the card's type and container. The constructor takes
 * each shown value either as passed or, depending on bits of defaultsMask, from resources through
 * the handler's context. A click runs the supplied callback and then updates the subscription for
 * the card's type and container. Equality and sort order depend only on the type, and the card
 * binds only into info tile holders.
 */
package app.core;

import android.graphics.drawable.Drawable;
import android.view.View;

import dralalio.launcher.R;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class ActionCard extends BaseCard implements SectionedItem {

    public final CharSequence text;
    public final Function2<ActionCard, View, Unit> onClick;
    public final HomeSection level;
    public final NotificationGroupListener container;
    public final BatchEvent type;
    public final CardActionHandler config;

    // Each set bit of defaultsMask makes the matching argument take its default value.
    public ActionCard(CardActionHandler handler, int title, CharSequence titleString, int actionText, CharSequence actionString,
                      int drawableRes, Drawable drawable, HomeSection level, Function2<ActionCard, View, Unit> onClick,
                      int defaultsMask) {
        // With bit 0x4 set the title is a resource string, otherwise titleString. With bit 0x40
        // set the drawable is loaded from drawableRes, or is null if bit 0x20 is set or
        // drawableRes is 0. Without bit 0x40 the passed drawable is used, so mask 0x40 with
        // drawableRes 0 gives no drawable.
        super(handler.context, 3,
                ((defaultsMask & 4) != 0)
                        ? handler.context.context.getString(((defaultsMask & 2) != 0) ? 0 : title)
                        : titleString,
                ((defaultsMask & 0x40) != 0)
                        ? ((((defaultsMask & 0x20) == 0) && drawableRes != 0) ? handler.context.context.getDrawable(drawableRes) : null)
                        : drawable,
                handler.holder.type.ordinal() + (1L << 38));
        // Mask 0x18 gives the button_okay string, and 0x10 alone resolves actionText from
        // resources. Without bit 0x10, actionString is used as given.
        this.text = ((defaultsMask & 0x10) != 0)
                ? handler.context.context.getString(((defaultsMask & 8) != 0) ? R.string.button_okay : actionText)
                : actionString;
        // Bit 0x80 forces the INFO section, whatever level was passed.
        this.level = ((defaultsMask & 0x80) != 0) ? HomeSection.INFO : level;
        this.onClick = onClick;
        this.container = handler.holder.container;
        this.type = handler.holder.type;
        this.config = handler;
    }

    @Override
    public void onClick(HomeTileAdapter.TileViewHolder holder, View view) {
        // The callback runs first, so an exception from it skips the subscription update.
        this.onClick.invoke(this, view);
        host.subscriptionTracker.updateSubscription(type, container);
    }

    public static final class CardActionHandler {
        public final ScrollbarHost context;
        public final Subscription holder;
        public final FeaturePrompt calendarPrompt;
        public final FeaturePrompt weatherPrompt;
        public final HideAppsScreen hideApps;

        public CardActionHandler(ScrollbarHost context, Subscription holder) {
            this.context = context;
            this.holder = holder;
            this.calendarPrompt = new FeaturePrompt(context, R.string.pref_calendar_home_events_explanation,
                    "dralalio.launcher.key.CALENDAR_EVENTS_ENABLED", new CalendarToggleListener(new CalendarSettings(context)));
            this.weatherPrompt = new FeaturePrompt(context, R.string.weather_enable_prompt, WeatherSettings.KEY_ENABLED,
                    new WeatherToggleListener(context.weatherSettings));
            this.hideApps = new HideAppsScreen(context);
        }
    }

    @Override
    public boolean equals(Object object) {
        // Two cards of the same type are equal, whatever their text, level or callback.
        if (object instanceof ActionCard) {
            ActionCard card = (ActionCard) object;
            return (card.type == this.type);
        }
        return false;
    }

    @Override
    public int getSortKey() {
        return type.ordinal();
    }

    @Override
    public int hashCode() {
        return super.hashCode() * 31 + type.ordinal();
    }

    @Override
    public void bind(HomeTileAdapter.TileViewHolder holder) {
        super.bind(holder);
        // Only info tile holders have the action text view. Any other holder throws after the base
        // binding has already run.
        if (holder instanceof HomeTileAdapter.InfoTileViewHolder) {
            ((HomeTileAdapter.InfoTileViewHolder) holder).actionText.setVisibility(View.VISIBLE);
            ((HomeTileAdapter.InfoTileViewHolder) holder).actionText.setText(text);
        } else {
            throw new IllegalArgumentException("Failed requirement for " + holder);
        }
    }

    @Override
    public HomeSection getSection() {
        return level;
    }

    @Override
    public String toString() {
        return new StringBuilder("BAnswzWOWg{JAnswymkY=").append(type).append('}').toString();
    }
}
