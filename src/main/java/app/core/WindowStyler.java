package app.core;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;

/**
 * Fits a window drawn behind the system bars: its root view is padded by the bars' insets, and
 * the bars' icons are dark while the window is light.
 */
public final class WindowStyler {
    private WindowStyler() {
    }

    /**
     * prefs are the app's preferences; the light or dark theme they choose has already been put
     * into the view's configuration, which is what is read here.
     */
    public static void applyStyle(ViewGroup rootView, SharedPreferences prefs) {
        final int left = rootView.getPaddingLeft();
        final int top = rootView.getPaddingTop();
        final int right = rootView.getPaddingRight();
        final int bottom = rootView.getPaddingBottom();
        rootView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                v.setPadding(left + insets.getSystemWindowInsetLeft(), top + insets.getSystemWindowInsetTop(),
                        right + insets.getSystemWindowInsetRight(), bottom + insets.getSystemWindowInsetBottom());
                return insets;
            }
        });
        rootView.requestApplyInsets();
        int nightMode = rootView.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        if (nightMode != Configuration.UI_MODE_NIGHT_YES) {
            View decorView = rootView.getRootView();
            int flags = decorView.getSystemUiVisibility();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            }
            decorView.setSystemUiVisibility(flags);
        }
    }
}
