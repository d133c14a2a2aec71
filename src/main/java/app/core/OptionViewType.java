package app.core;

/**
 * The row layouts of the details sheet: a switch, the "more" row, a plain row, a divider and a
 * row of secondary text only.
 */
public enum OptionViewType {
    DVT_SWITCH,
    DVT_MORE,
    DVT_DEFAULT,
    DVT_DIVIDER,
    DVT_SECONDARY_TEXT
}
