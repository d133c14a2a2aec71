/*
 * Double-tap listener bound to a TimePickerView. onDoubleTap returns SimpleOnGestureListener's
 * default result, so the double tap is reported as not handled.
 */
package app.core;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.google.android.material.timepicker.TimePickerView;

import java.util.Objects;

public class TimePickerGestureListener extends GestureDetector.SimpleOnGestureListener {
    public final TimePickerView timePickerView;

    public TimePickerGestureListener(TimePickerView timePickerView) {
        this.timePickerView = timePickerView;
    }

    @Override
    public boolean onDoubleTap(MotionEvent event) {
        boolean retValSuper = super.onDoubleTap(event);
        TimePickerView timePickerView = this.timePickerView;
        int i = TimePickerView.LBV2CdJySyETvwix8aHC;
        // Throws NullPointerException when the listener was built with a null view. Otherwise it
        // leaves the view untouched.
        Objects.requireNonNull(timePickerView);
        return retValSuper;
    }
}
