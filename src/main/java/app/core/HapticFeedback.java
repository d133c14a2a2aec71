/*
 * Plays a 20 ms vibration through the system vibrator service each time perform is called, and
 * picks the call to use by platform level.
 */
package app.core;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

/**
 * A short vibration that confirms a gesture.
 */
public final class HapticFeedback {
    public final Context context;

    public HapticFeedback(Context context) {
        this.context = context;
    }

    @SuppressWarnings("deprecation")
    public void perform() {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null || !vibrator.hasVibrator()) {
            return;
        }
        // API 26 and later take a one-shot effect at the default amplitude, while older levels
        // only accept a duration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(20L, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(20L);
        }
    }
}
