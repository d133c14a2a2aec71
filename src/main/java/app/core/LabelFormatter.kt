package app.core

import android.content.Context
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
        private val SPACES = Regex("\\s+")

        /**
         * A query or label in the form search compares: accents dropped, lower case in the
         * language of [context], spaces trimmed and runs of them made one, or with
         * [removeSpaces] left out; mask bit 2 leaves [removeSpaces] at its default (false).
         */
        @JvmStatic
        fun normalizeQuery(context: Context, query: String, removeSpaces: Boolean, mask: Int): String {
            val normalized = Normalizer.normalize(query, Normalizer.Form.NFD).replace(COMBINING_MARKS, "")
                .lowercase(context.resources.configuration.locales[0]).trim()
            return normalized.replace(SPACES, if (removeSpaces && mask and 2 == 0) "" else " ")
        }
    }
}
