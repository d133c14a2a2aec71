package app.core;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class IntentFactory {
    private IntentFactory() {
    }

    /**
     * The store page of the given package, for whichever store app handles market links.
     */
    public static Intent createStoreIntent(Context context, String packageName) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
    }
}
