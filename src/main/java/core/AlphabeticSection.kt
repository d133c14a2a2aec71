package core

import app.core.SectionStyle

/**
 * A scrollbar section shown as text, usually the first letter of the items it starts.
 */
data class AlphabeticSection(val label: String) : SectionStyle
