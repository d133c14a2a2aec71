package app.core;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

/**
 * Whether the launcher's accessibility service (used to lock the screen) is switched on.
 */
public final class AccessibilityMonitor implements ReadyCheck {
    public final Context context;

    public AccessibilityMonitor(Context context) {
        this.context = context;
    }

    @Override
    public boolean isReady() {
        String services = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (TextUtils.isEmpty(services)) {
            return false;
        }
        // The setting lists "package/service" entries separated by colons
        TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(':');
        splitter.setString(services);
        for (String service : splitter) {
            if (service.startsWith(context.getPackageName() + "/")) {
                return true;
            }
        }
        return false;
    }
}
