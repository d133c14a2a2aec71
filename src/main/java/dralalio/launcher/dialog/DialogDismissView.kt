package dralalio.launcher.dialog

import android.content.Context
import android.util.AttributeSet
import android.view.View

/**
 * The dimmed backdrop behind a dialog sheet; the sheet fades it in as it rises.
 */
class DialogDismissView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs)
