/*
 * Remote interface that accepts timestamped category and action events with a Bundle and reports a
 * version.
 */
package app.core;

import android.os.Bundle;
import android.os.IInterface;

public interface RemoteEventService extends IInterface {
    void sendEvent(String category, String action, Bundle bundle, long timestamp);
    int getVersion();
}
