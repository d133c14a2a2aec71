/*
 * Resources subclass that only subclasses can create; it passes null to the parent constructor.
 */
package app.core;

import android.content.res.Resources;

public class EmptyResources extends Resources {

    public static final int NONE = 0;

    protected EmptyResources() {
        super(null);
    }

}
