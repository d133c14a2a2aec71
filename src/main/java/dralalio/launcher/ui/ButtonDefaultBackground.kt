package dralalio.launcher.ui

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.RelativeSizeSpan

class ButtonDefaultBackground {
    companion object {
        /** The label, with the description on a smaller second line when there is one. */
        fun prepareLabel(label: CharSequence, description: CharSequence?): CharSequence {
            if (description.isNullOrEmpty()) return label
            return SpannableStringBuilder(label).append('\n')
                .append(description, RelativeSizeSpan(0.8f), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }
}
