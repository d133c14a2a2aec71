package app.core;

import android.text.SpannableStringBuilder;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;

import java.util.Date;

/**
 * The clock row: the time in the headline face and the date under it, either of which the user
 * may hide; with the date, the weather and the calendar's coming events while they are on.
 * Swapped with the widget, it sorts after the widget; height is the row's height in pixels, or -2
 * to wrap its content.
 */
public final class ClockWidgetItem extends EpoxyModel implements SectionedItem {
    public final boolean showClock;
    public final boolean showCalendar;
    public final boolean swapped;
    public final int height;

    public ClockWidgetItem(ScrollbarHost host, boolean showClock, boolean showCalendar, boolean swapped, int height) {
        super(host, 27, 2L);
        this.showClock = showClock;
        this.showCalendar = showCalendar;
        this.swapped = swapped;
        this.height = height;
    }

    @Override
    public HomeSection getSection() {
        return swapped ? HomeSection.CLOCK_SECONDARY : HomeSection.CLOCK;
    }

    @Override
    public int getSortKey() {
        return 0;
    }

    @Override
    public void bind(HomeTileAdapter.TileViewHolder holder) {
        ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
        if (params != null) {
            params.height = height > 0 ? height : ViewGroup.LayoutParams.WRAP_CONTENT;
            holder.itemView.setLayoutParams(params);
        }
        // The headline holder takes no whole-row listeners of its own: the clock's long press
        holder.itemView.setOnLongClickListener(view -> onLongClick(holder, view));
        if (holder instanceof HomeTileAdapter.HeadlineViewHolder) {
            HomeTileAdapter.HeadlineViewHolder headline = (HomeTileAdapter.HeadlineViewHolder) holder;
            Date now = new Date();
            headline.headerText.setText(DateFormat.getTimeFormat(context).format(now));
            headline.headerText.setVisibility(showClock ? View.VISIBLE : View.GONE);
            // Under the time: the date, the weather and the coming events, each when on and known.
            SpannableStringBuilder content = new SpannableStringBuilder();
            if (showCalendar) {
                content.append(DateFormat.getLongDateFormat(context).format(now));
            }
            CharSequence weather = host.weatherSettings.homeText(now.getTime());
            if (weather != null) {
                content.append(content.length() > 0 ? "  " : "").append(weather);
            }
            CharSequence events = host.calendarEvents.events;
            if (events.length() > 0) {
                content.append(content.length() > 0 ? "\n" : "").append(events);
            }
            headline.contentText.setText(content);
            headline.contentText.setVisibility(content.length() > 0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * A long press on the clock opens the page that picks the home screen's widget.
     */
    @Override
    public boolean onLongClick(HomeTileAdapter.TileViewHolder holder, View view) {
        TreeItem home = host.itemRegistry.get(HomeTarget.HOME);
        if (home == null) {
            return false;
        }
        home.getManager().open(HomeWidgetSection.forHome(host));
        return true;
    }

    @Override
    public boolean sameAs(EpoxyModel other) {
        if (!(other instanceof ClockWidgetItem)) {
            return false;
        }
        ClockWidgetItem that = (ClockWidgetItem) other;
        return showClock == that.showClock && showCalendar == that.showCalendar
                && swapped == that.swapped && height == that.height;
    }
}
