/*
 * Reads and writes view alpha through the transition alpha methods and falls back to plain alpha
 * when the platform lacks them. The fallback flag is static, so a single failure switches every
 * instance to plain alpha for the rest of the process.
 */
package app.core;

import android.annotation.SuppressLint;
import android.view.View;

public class ViewAlphaCompat extends ViewAlphaHelper {
    // Cleared once the platform turns out not to have the transition alpha methods
    public static boolean useTransitionAlpha = true;

    @Override
    @SuppressLint({"NewApi"})
    public float getAlpha(View view) {
        if (useTransitionAlpha) {
            try {
                return view.getTransitionAlpha();
            } catch (NoSuchMethodError e) {
                // The method that failed is not retried; this call and all later calls use plain
                // alpha.
                useTransitionAlpha = false;
            }
        }
        return view.getAlpha();
    }

    @Override
    @SuppressLint({"NewApi"})
    public void setAlpha(View view, float alpha) {
        if (useTransitionAlpha) {
            try {
                view.setTransitionAlpha(alpha);
                return;
            } catch (NoSuchMethodError e) {
                useTransitionAlpha = false;
            }
        }
        view.setAlpha(alpha);
    }

    @Override
    public void resetAnimations(View view) {
    }

    @Override
    public void clearAnimations(View view) {
    }
}
