/*
 * A mutable holder of a tint color list and blend mode, each paired with a boolean flag.
 */
package app.core;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;

public class TintInfo {

    public ColorStateList tintList;
    public PorterDuff.Mode tintMode;
    public boolean hasTintMode;
    public boolean hasTintList;
    public TintInfo() {
    }

}
