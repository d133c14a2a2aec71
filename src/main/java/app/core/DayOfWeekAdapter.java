/*
 * Supplies one header label per day of the week to an adapter-backed view, starting at the
 * calendar's first day of the week and wrapping past the last day. getItem and getView use the
 * same position-to-day mapping. getView reuses or inflates a TextView, points the shared UTC
 * calendar at that day, and shows its narrow name on API 26 and later or its short name before
 * that. Each getView call changes the shared calendar before reading from it.
 */
package app.core;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.android.material.datepicker.CalendarProvider;

import dralalio.launcher.R;

import java.util.Calendar;
import java.util.Locale;

public class DayOfWeekAdapter extends BaseAdapter {
    public static final int displayNameStyle =
            (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    ? Calendar.NARROW_FORMAT
                    : Calendar.SHORT;
    /**
     * The one calendar instance is reused by every getView call, so its day field only holds
     * meaning right after being set.
     */
    public final Calendar calendar = CalendarProvider.getUtcCalendar();
    public final int daysInWeek = calendar.getMaximum(Calendar.DAY_OF_WEEK);
    public final int firstDayOffset = calendar.getFirstDayOfWeek();

    @Override
    public int getCount() {
        return daysInWeek;
    }

    @Override
    public Object getItem(int position) {
        // Positions past the week return null. Otherwise the position is shifted by the first day
        // and wrapped. With 7 days and a first day of 2 (Monday), position 0 gives 2, and position
        // 6 gives 8, which wraps to 1 (Sunday).
        return position >= daysInWeek ? null : (position + firstDayOffset > daysInWeek ? position + firstDayOffset - daysInWeek : position + firstDayOffset);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports the same id, 0.
        return 0;
    }

    @SuppressLint("WrongConstant")
    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        TextView result;
        if (view == null) {
            result = (TextView) LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.mtrl_calendar_day_of_week, viewGroup, false);
        } else {
            result = (TextView) view;
        }
        // Uses the same wrapped mapping as getItem, so the label in each cell matches the value
        // getItem returns for that position.
        calendar.set(Calendar.DAY_OF_WEEK, position + firstDayOffset > daysInWeek ? position + firstDayOffset - daysInWeek : position + firstDayOffset);
        Locale currentLocale = result.getResources().getConfiguration().locale;
        result.setText(calendar.getDisplayName(Calendar.DAY_OF_WEEK, displayNameStyle, currentLocale));
        // The spoken description uses the full day name, so screen readers do not read the narrow
        // or short form.
        result.setContentDescription(
                String.format(viewGroup.getContext().getString(R.string.mtrl_picker_day_of_week_column_header),
                        calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault())));
        return result;
    }
}
