package app.core

import java.text.Normalizer
import java.util.Locale

/**
 * Turns labels into the form they are sorted and matched by: accents dropped, lower case.
 */
class LabelFormatter(val dependencies: AppDependencies) {
    fun formatName(label: CharSequence): String =
        Normalizer.normalize(label, Normalizer.Form.NFD)
            .replace(COMBINING_MARKS, "")
            .lowercase(Locale.ROOT)

    companion object {
        private val COMBINING_MARKS = Regex("\\p{Mn}+")
    }
}
