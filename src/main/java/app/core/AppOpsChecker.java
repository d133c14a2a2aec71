/*
 * Asks the system AppOpsManager whether the package name belongs to the uid. It answers true when
 * checkPackage passes and false when it throws SecurityException.
 */
package app.core;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;

import java.util.Objects;

public final class AppOpsChecker {

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static boolean isPackageOpAllowed(@NonNull Context context, int uid, @NonNull String packageName) {
        final AppContextHolder holder = ContextHolders.get(context);
        Objects.requireNonNull(holder);
        boolean allowed = false;
        try {
            final AppOpsManager appOps = (AppOpsManager) holder.context.getSystemService(Context.APP_OPS_SERVICE);
            if (appOps != null) {
                appOps.checkPackage(uid, packageName);
                allowed = true;
            } else {
                // This NullPointerException is not caught here, so it reaches the caller instead
                // of giving false.
                throw new NullPointerException("context.getSystemService(Context.APP_OPS_SERVICE) is null");
            }
        } catch (SecurityException e) {
            allowed = false;
        }
        return allowed;
    }
}
