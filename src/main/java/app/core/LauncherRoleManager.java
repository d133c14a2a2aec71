/*
 * Stateless singleton with two independent calls, one answering whether this app is the home app
 * and one asking the user to make it so; a missing activity during the request is logged, not
 * thrown.
 */
package app.core;

import android.app.role.RoleManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.provider.Settings;
import android.view.View;

/**
 * Checks and requests the home-app role: through RoleManager from API 29, through the home
 * settings screen before that.
 */
public final class LauncherRoleManager {
    public static final LauncherRoleManager INSTANCE = new LauncherRoleManager();

    private LauncherRoleManager() {
    }

    public boolean isDefaultLauncher(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            RoleManager roleManager = context.getSystemService(RoleManager.class);
            // A missing RoleManager counts as not holding the role.
            return roleManager != null && roleManager.isRoleHeld(RoleManager.ROLE_HOME);
        }
        ResolveInfo home = context.getPackageManager().resolveActivity(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), 0);
        // Default only when the resolved home activity is in this package; a null result or
        // missing activity info gives false.
        return home != null && home.activityInfo != null
                && context.getPackageName().equals(home.activityInfo.packageName);
    }

    public void requestRole(Context context, View view) {
        Intent intent = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            RoleManager roleManager = context.getSystemService(RoleManager.class);
            if (roleManager != null && roleManager.isRoleAvailable(RoleManager.ROLE_HOME)) {
                intent = roleManager.createRequestRoleIntent(RoleManager.ROLE_HOME);
            }
        }
        // Taken before API 29 and whenever the role is unavailable.
        if (intent == null) {
            intent = new Intent(Settings.ACTION_HOME_SETTINGS);
        }
        // Needed because the context may not be an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ErrorLogger.log(e, null);
        }
    }
}
