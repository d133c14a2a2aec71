package com.google.android.material.datepicker;

import java.util.Calendar;

/**
 * Stand-in for Material Components' package-private datepicker.UtcDates under the name
 * app.core.DayOfWeekAdapter uses: getUtcCalendar() gives a cleared UTC calendar, from the real
 * UtcDates.getUtcCalendar().
 */
public final class CalendarProvider {
    private CalendarProvider() {
    }

    public static Calendar getUtcCalendar() {
        return UtcDates.getUtcCalendar();
    }
}
