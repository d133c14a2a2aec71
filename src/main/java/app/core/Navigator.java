package app.core;

import android.content.Context;
import android.content.Intent;

/**
 * Brings the home screen to the front, optionally at a given page.
 */
public final class Navigator {
    public static final String EXTRA_TARGET = "dralalio.launcher.extra.NAVIGATION_TARGET";
    public static final String EXTRA_ANIMATE = "dralalio.launcher.extra.NAVIGATION_ANIMATE";

    public final Context context;

    public Navigator(Context context) {
        this.context = context;
    }

    /**
     * Brings the home screen to the front with the selection page of the item list whose id is
     * the target (AppRegistry's list types) open; a null target, or one of no such page, opens
     * the home screen where it was left.
     */
    public void navigate(Long target, boolean animate) {
        Intent intent = new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_HOME)
                .setPackage(context.getPackageName())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .putExtra(EXTRA_ANIMATE, animate);
        if (target != null) {
            intent.putExtra(EXTRA_TARGET, target.longValue());
        }
        context.startActivity(intent);
    }

    // Mask bit 1 leaves out the target, bit 2 the animate flag
    public static void navigate$default(Navigator navigator, Long target, boolean animate, int mask) {
        navigator.navigate((mask & 1) != 0 ? null : target, (mask & 2) == 0 && animate);
    }
}
