/*
 * Shows an installed app's icon and label and, when the button is pressed, makes that app the
 * launcher's icon pack. The package comes from the intent's EXTRA_PACKAGE_NAME, else from the
 * caller. If neither resolves to an installed app, the activity closes at once. The icon and label
 * load in a coroutine after the layout is shown.
 */
package dralalio.launcher.icon

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.lifecycleScope
import app.core.IconPackInfo
import dralalio.launcher.core.LauncherApplication
import kotlinx.coroutines.launch

/**
 * Opened by an icon pack app to apply its pack: shows the pack's label and icon and applies the
 * pack when the button is pressed.
 */
class ApplyIconPackActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // callingPackage is set only when the caller started this activity for a result.
        val packageName = intent.getStringExtra(Intent.EXTRA_PACKAGE_NAME) ?: callingPackage
        val appInfo = packageName?.let {
            try {
                packageManager.getApplicationInfo(it, 0)
            } catch (e: Exception) {
                null
            }
        }
        if (appInfo == null) {
            finish()
            return
        }
        val iconView = AppCompatImageView(this)
        val label = TextView(this).apply { gravity = Gravity.CENTER }
        val apply = Button(this).apply { setText(android.R.string.ok) }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            addView(iconView)
            addView(label)
            addView(apply)
        })
        lifecycleScope.launch { AppIconLoader(label, iconView, appInfo, this@ApplyIconPackActivity).load() }
        apply.setOnClickListener {
            val dependencies = LauncherApplication.get(this)
            // The pack's name is the label's text at the moment of the press.
            dependencies.iconShapeManager.setIconPack(
                dependencies, IconPackInfo(appInfo.packageName, label.text.toString(), false)
            )
            finish()
        }
    }
}
