package app.core

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.InsetDrawable
import dralalio.launcher.R

/**
 * A list icon from a drawable resource; without one, the "get apps" icon.
 */
class IconDrawable(context: Context, res: Int = R.drawable.ic_get_app_24dp) :
    InsetDrawable(context.getDrawable(res) ?: ColorDrawable(0), 0) {

    /** Bit 2 of [mask] leaves [res] at its default. */
    constructor(context: Context, res: Int, mask: Int) :
        this(context, if (mask and 2 != 0) R.drawable.ic_get_app_24dp else res)
}
