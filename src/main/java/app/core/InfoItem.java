package app.core;

import android.os.Process;
import android.os.UserHandle;
import android.os.UserManager;

/**
 * A stored app entry as the model shows it: the entry's package and user, under the entry's row
 * id (kind 0, an app).
 */
public class InfoItem extends ActivityEntry {
    public final ServiceRegistrar host;
    public final ShortcutRecord record;

    public InfoItem(ServiceRegistrar host, ShortcutRecord record) {
        super(new BatchKey(record.packageName, user(host, record.userId)), new ItemInfoId(record.id, 0));
        this.host = host;
        this.record = record;
    }

    /** The id home and search give this app ({@link AppRegistry#appId}); an app's shortcut id is its activity. */
    public int appId() {
        return AppRegistry.appId(new android.content.ComponentName(record.packageName, record.shortcutId), record.userId);
    }

    // The stored serial number back to its user; null for a profile that is gone
    private static UserHandle user(ServiceRegistrar host, long serialNumber) {
        UserManager userManager = host.userProfiles.userManager;
        return userManager == null ? Process.myUserHandle() : userManager.getUserForSerialNumber(serialNumber);
    }
}
