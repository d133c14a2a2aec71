package app.core

import androidx.appcompat.app.AppCompatActivity

/**
 * The plain base of the launcher's activities. [backCallback] runs the platform's own back
 * handling, for subclasses whose onBackPressed handles dialogs first.
 */
abstract class BaseActivity : AppCompatActivity() {

    val backCallback = Runnable { super.onBackPressed() }
}
