/*
 * Callback for a named event, with its origin and a Bundle of parameters.
 */
package app.core;

import android.os.Bundle;

public interface EventListener {

    void onEvent(String eventName, String eventOrigin, Bundle eventParams);
}
