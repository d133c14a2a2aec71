/*
 * Fills the usage dialog sheet's view with the usage count and animates the counter text. The
 * count is shown alone when the measured period covers enough of the requested period. Otherwise
 * the actual start and end dates are added in a locale-specific month-day format. The counter text
 * view gets the sheet's typeface and is handed, with the highlight color, to an update listener
 * that runs over a five second animation.
 */
package app.core;

import android.animation.ValueAnimator;
import android.text.format.DateFormat;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import dralalio.launcher.R;

import java.util.Locale;
import java.util.Objects;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class UsageCounterViewBinder extends Lambda implements Function2 {
    public final long actualUsageEndTimeMillis;
    public final long actualUsageStartTimeMillis;
    public final int highlightColor;
    public final long requestedUsageEndTimeMillis;
    public final long requestedUsageStartTimeMillis;
    public final int usageCount;

    public UsageCounterViewBinder(long actualEnd, long actualStart, long requestedEnd, long requestedStart, int usageCount, int highlightColor) {
        super(2);
        this.actualUsageEndTimeMillis = actualEnd;
        this.actualUsageStartTimeMillis = actualStart;
        this.requestedUsageEndTimeMillis = requestedEnd;
        this.requestedUsageStartTimeMillis = requestedStart;
        this.usageCount = usageCount;
        this.highlightColor = highlightColor;
    }

    @Override
    public Object invoke(Object sheetObject, Object viewObject) {
        String message;
        SimpleDialogSheet sheet = (SimpleDialogSheet) sheetObject;
        View view = (View) viewObject;
        final TextView textView = (TextView) view.findViewById(R.id.usage_counter);
        TileStyleHolder.TypefaceStyle fontFamily = sheet.services.tileStyle.typefaceStyle;
        Objects.requireNonNull(fontFamily);
        textView.setTypeface(fontFamily.getTypeface(true, false));
        TextView contentView = (TextView) view.findViewById(R.id.content_text_view);
        // The skeleton asks for the locale's best month-and-day pattern, so the order and
        // separators follow the user's locale.
        String pattern = DateFormat.getBestDateTimePattern(Locale.getDefault(), "MMMd");
        // The date range is only shown when the data covers less than 90% of the requested period
        boolean coversRequestedRange = true;
        // The ratio uses float division. For example, 9 days of data in a requested 10 days gives
        // 0.9, which passes, and only the count is shown. When both spans are zero the ratio is
        // NaN, which fails the test, so the dates are shown. A zero requested span with a positive
        // actual span gives infinity, which passes.
        if (!(((float) (this.actualUsageEndTimeMillis - this.actualUsageStartTimeMillis)) / ((float) (this.requestedUsageEndTimeMillis - this.requestedUsageStartTimeMillis)) >= 0.9d)) {
            coversRequestedRange = false;
        }
        if (coversRequestedRange) {
            message = String.valueOf(this.usageCount);
        } else {
            // For example, this gives "42 (Mar 3 - Mar 20)", with the dates formatted in the
            // chosen pattern.
            message = this.usageCount + " (" + DateFormat.format(pattern, this.actualUsageStartTimeMillis) + " - " + DateFormat.format(pattern, this.actualUsageEndTimeMillis) + ')';
        }
        contentView.setText(sheet.activity.getString(R.string.dialog_usage_message_dynamic, message));
        final ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
        final int highlightColor = this.highlightColor;
        // The animator runs from 0 to 1 over five seconds, slowing toward the end, and each frame
        // is passed to the listener with the captured text view and color.
        animator.setDuration(5000L);
        animator.setInterpolator(new DecelerateInterpolator(1.5f));
        animator.addUpdateListener(new CounterUpdateListener(textView, highlightColor));
        animator.start();
        return Unit.INSTANCE;
    }
}
