package app.core;

import android.content.Context;
import android.os.Build;
import android.os.Process;
import android.os.UserHandle;
import android.os.UserManager;

import java.util.Collections;
import java.util.List;

/**
 * The user profiles whose apps, shortcuts and notifications the launcher shows.
 */
public final class NotificationRepository {
    public final Context context;
    public final UserManager userManager;

    public NotificationRepository(Context context) {
        this.context = context;
        this.userManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
    }

    public List<UserHandle> getUsers() {
        List<UserHandle> users = userManager == null ? null : userManager.getUserProfiles();
        return users == null || users.isEmpty() ? Collections.singletonList(Process.myUserHandle()) : users;
    }

    public long getSerialNumberForUser(UserHandle user) {
        return userManager == null ? 0L : userManager.getSerialNumberForUser(user);
    }

    // When the profile was created; its records from before then are not revisited
    public long getTimestamp(UserHandle user) {
        return userManager == null ? 0L : userManager.getUserCreationTime(user);
    }

    public NotificationRepository profileHandle() {
        return this;
    }

    // Every profile other than the one the launcher runs in is a managed (work) profile
    public boolean isWorkProfile(UserHandle user) {
        return !Process.myUserHandle().equals(user);
    }

    public NotificationRepository unlockNewPreferences() {
        return this;
    }

    public boolean isUnlocked(UserHandle user) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N || userManager == null) {
            return true;
        }
        return userManager.isUserUnlocked(user);
    }
}
