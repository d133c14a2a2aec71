package app.core;

/**
 * How a scrollbar section shows itself: as a letter (core.AlphabeticSection) or an icon
 * (core.IconSection). Items that start a section report its style as their key.
 */
public interface SectionStyle {
}
