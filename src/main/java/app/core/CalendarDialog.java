package app.core;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.CalendarContract;
import android.text.SpannableStringBuilder;
import android.text.format.DateUtils;

import dralalio.launcher.R;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

/**
 * A service the container resolves and holds: the calendar dialog of the home button's calendar
 * action.
 */
public final class CalendarDialog {
    // The dialog lists the events of the coming week, at most this many.
    private static final long CALENDAR_DIALOG_SPAN = DateUtils.WEEK_IN_MILLIS;
    private static final int CALENDAR_DIALOG_MAX_EVENTS = 10;

    public final ScrollbarHost owner;

    public CalendarDialog(ScrollbarHost owner) {
        this.owner = owner;
    }

    /**
     * The coming week's events (of the calendars chosen in CALENDAR_ID_FILTER, all when none was
     * chosen), read off the main thread, in a dialog whose button opens the calendar app. The
     * calendar app opens at once instead when CALENDAR_OPEN_DIRECTLY is set, without the calendar
     * permission, or when no event is coming.
     */
    public void showCalendarDialog() {
        final Context context = owner.context;
        final SharedPreferences preferences = owner.preferences;
        if (preferences.getBoolean("dralalio.launcher.key.CALENDAR_OPEN_DIRECTLY", false)
                || context.checkSelfPermission(Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            openCalendar(context);
            return;
        }
        final String filter = preferences.getString("dralalio.launcher.key.CALENDAR_ID_FILTER", null);
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final CharSequence events = loadEvents(context, filter, System.currentTimeMillis());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (events == null) {
                            openCalendar(context);
                            return;
                        }
                        owner.dialogManager.show(true, false, builder -> {
                            builder.setTitle(R.string.calendar_dialog_title);
                            builder.messageText = events;
                            builder.headerText = context.getText(R.string.button_show);
                            builder.actionHandler = (sheet, view) -> {
                                openCalendar(view != null ? view.getContext() : context);
                                return Unit.INSTANCE;
                            };
                            builder.setButtonAction(R.string.button_cancel, null);
                            return Unit.INSTANCE;
                        });
                    }
                });
            }
        }, "CalendarDialog").start();
    }

    /**
     * One line per event from now to CALENDAR_DIALOG_SPAN on, soonest first: its time (its days
     * for an all-day event) and its title. Null when none is coming or the calendar provider
     * cannot be read.
     */
    static CharSequence loadEvents(Context context, String filter, long now) {
        Uri.Builder uri = CalendarContract.Instances.CONTENT_URI.buildUpon();
        ContentUris.appendId(uri, now);
        ContentUris.appendId(uri, now + CALENDAR_DIALOG_SPAN);
        StringBuilder selection = new StringBuilder(CalendarContract.Instances.VISIBLE + " = 1");
        List<String> arguments = new ArrayList<>();
        if (filter != null) {
            // The chosen calendars, as ids separated by commas; an empty filter chose none.
            selection.append(" AND ").append(CalendarContract.Instances.CALENDAR_ID).append(" IN (");
            String separator = "";
            for (String id : filter.split(",")) {
                if (!id.trim().isEmpty()) {
                    selection.append(separator).append('?');
                    arguments.add(id.trim());
                    separator = ",";
                }
            }
            if (arguments.isEmpty()) {
                return null;
            }
            selection.append(')');
        }
        String[] projection = new String[]{
                CalendarContract.Instances.TITLE,
                CalendarContract.Instances.BEGIN,
                CalendarContract.Instances.END,
                CalendarContract.Instances.ALL_DAY,
        };
        SpannableStringBuilder text = new SpannableStringBuilder();
        try (Cursor cursor = context.getContentResolver().query(uri.build(), projection, selection.toString(),
                arguments.toArray(new String[0]), CalendarContract.Instances.BEGIN + " ASC")) {
            if (cursor == null) {
                return null;
            }
            int count = 0;
            while (cursor.moveToNext() && count < CALENDAR_DIALOG_MAX_EVENTS) {
                long begin = cursor.getLong(1);
                long end = cursor.getLong(2);
                boolean allDay = cursor.getInt(3) != 0;
                // All-day events are stored in UTC days.
                int flags = allDay
                        ? DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_UTC
                        : DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_ABBREV_ALL;
                if (allDay && end > begin) {
                    // The end of an all-day event is the start of the day after it.
                    end -= 1;
                }
                if (count > 0) {
                    text.append('\n');
                }
                text.append(DateUtils.formatDateRange(context, begin, end, flags));
                String title = cursor.getString(0);
                if (title != null && !title.isEmpty()) {
                    text.append("  ").append(title);
                }
                count++;
            }
        } catch (RuntimeException e) {
            // No calendar provider, or the permission was taken back meanwhile
            ErrorLogger.log(e, null);
            return null;
        }
        return text.length() == 0 ? null : text;
    }

    /**
     * The calendar app at the current time; a toast when there is none.
     */
    static void openCalendar(Context context) {
        Uri.Builder uri = CalendarContract.CONTENT_URI.buildUpon().appendPath("time");
        ContentUris.appendId(uri, System.currentTimeMillis());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri.build()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.showToast(context, R.string.error_app_not_available, context, 0);
        }
    }
}
